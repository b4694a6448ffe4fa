/*
 * Stand-in for the phone's contacts provider (ContactsContract.AUTHORITY), which Robolectric does
 * not have. It answers PhoneLookup.CONTENT_FILTER_URI/<number> only, with the rows of the data
 * file (header: number,display_name) whose number matches as the phone compares numbers; a number
 * with no contact gives an empty cursor.
 */
package phone;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.Arrays;
import java.util.List;

public class ContactsProvider extends QueryOnlyProvider {

	private List<String[]> rows;

	void load(List<String[]> rows) {
		this.rows = rows;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> header = Arrays.asList(rows.get(0));
		String[] columns = projection != null ? projection : new String[]{PhoneLookup.DISPLAY_NAME};
		MatrixCursor cursor = new MatrixCursor(columns);
		String number = uri.getLastPathSegment();
		for (String[] row : rows.subList(1, rows.size())) {
			if (PhoneNumberUtils.compare(number, row[header.indexOf("number")])) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					int index = header.indexOf(columns[i]);
					values[i] = index < 0 ? null : row[index];
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}
}
