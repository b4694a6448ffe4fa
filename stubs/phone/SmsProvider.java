/*
 * Stand-in for the phone's SMS provider (authority "sms"), which Robolectric does not have. It
 * answers query() only: content://sms/sent gives the sent rows (type 2) and content://sms/inbox the
 * received rows (type 1), newest first, from an in-memory SQLite table whose columns are the data
 * file's header. A date column (date, delivery_date) may hold epoch milliseconds or "D HH:mm": D
 * days before today at that local time.
 */
package phone;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SmsProvider extends QueryOnlyProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		return true;
	}

	void load(List<String[]> rows) {
		String[] header = rows.get(0);
		StringBuilder create = new StringBuilder("CREATE TABLE sms (");
		for (int i = 0; i < header.length; i++) {
			boolean text = header[i].equals("address") || header[i].equals("body");
			create.append(i > 0 ? ", " : "").append('"').append(header[i]).append(text ? "\" TEXT" : "\" INTEGER");
		}
		db.execSQL(create.append(")").toString());
		for (String[] row : rows.subList(1, rows.size())) {
			ContentValues values = new ContentValues();
			for (int i = 0; i < header.length; i++) {
				String value = i < row.length ? row[i] : null;
				if (value != null && header[i].endsWith("date") && value.contains(" ")) {
					value = String.valueOf(daysAgo(value));
				}
				values.put('"' + header[i] + '"', value);
			}
			db.insertOrThrow("sms", null, values);
		}
	}

	private static long daysAgo(String value) {
		String[] parts = value.split("[ :]");
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(parts[0]));
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[1]));
		calendar.set(Calendar.MINUTE, Integer.parseInt(parts[2]));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int type;
		if ("sent".equals(uri.getLastPathSegment())) {
			type = 2;
		} else if ("inbox".equals(uri.getLastPathSegment())) {
			type = 1;
		} else {
			return null;
		}
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(type));
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		String where = "type = ?" + (selection == null ? "" : " AND (" + selection + ")");
		return db.query("sms", projection, where, args.toArray(new String[0]), null, null,
				sortOrder == null ? "date DESC" : sortOrder);
	}
}
