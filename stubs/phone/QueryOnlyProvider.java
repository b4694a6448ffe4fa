/*
 * Base of the provider stand-ins SmsProvider and ContactsProvider: they answer query() only and
 * refuse every change.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

abstract class QueryOnlyProvider extends ContentProvider {

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
