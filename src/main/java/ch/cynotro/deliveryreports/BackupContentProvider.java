/*
 * Serves the app's SMS list as a CSV file through a content provider that only supports opening
 * files. A request names a file in the app cache; openFile rejects names without the shared
 * prefix, deletes earlier exports, and loads messages through MessageDump using the stored
 * show-all preference. It then writes them with MessageWriter and returns a read-only descriptor,
 * so every request regenerates the data. Row operations are not served: query returns null, and
 * delete, insert and update throw.
 */
package ch.cynotro.deliveryreports;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

/*
 * Content provider serving the messages as CSV data
 */
public class BackupContentProvider extends ContentProvider {
	
	/**
	 * Copied once when the class loads, so changing Config.LOG afterwards has no effect on this
	 * class.
	 */
	private static final boolean LOG = Config.LOG;

	@Override
	public String getType(Uri uri) {
		if (LOG) Log.i("CYNOTRO", 
				"BackupContentProvider.getType: uri="+uri);
		return "text/csv";
	}
	
	/**
	 * Deletes each cache file whose name starts with Config.FILE_PREFIX, so exports from earlier
	 * requests do not pile up.
	 */
	private void deleteBackups() {
		File cacheDir = getContext().getCacheDir();
		if (LOG) Log.i("CYNOTRO", 
				"BackupContentProvider.deleteBackups: cacheDir="+cacheDir);
		File[] backups = cacheDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith(Config.FILE_PREFIX);
			}
		});
		for (int i = 0; i < backups.length; i++) {
			if (LOG) Log.i("CYNOTRO", 
					"BackupContentProvider.deleteBackups: " +
					"deleting "+backups[i]);
			backups[i].delete();
		}		
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		if (LOG) Log.i("CYNOTRO", 
				"BackupContentProvider.openFile: uri="+uri+" mode="+mode);
		// Only the last path segment is used, so a URI ending in /deliveryreports_a.csv maps to
		// deliveryreports_a.csv in the cache directory.
		File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
		if (LOG) Log.d("CYNOTRO", 
				"BackupContentProvider.openFile: file="+file);
		if (!file.getName().startsWith(Config.FILE_PREFIX)) {
			if (LOG) Log.d("CYNOTRO", 
					"BackupContentProvider.openFile: " +
					"not starting with "+Config.FILE_PREFIX);
			return null;
		}
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// Runs before writing, so a file left under the same name by an earlier request is removed
		// and then rebuilt with current data.
		deleteBackups();
		ParcelFileDescriptor ret = null;
		try {
			SharedPreferences settings = getContext().getSharedPreferences(ReportsActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
	        // With the default false, only sent messages are exported, because MessageDump then
	        // skips the inbox.
	        boolean showAll = settings.getBoolean("show_all_preference", false);
			MessageDump dump = new MessageDump();
			List<Message> messages = dump.getMessages(getContext(), showAll);
			MessageWriter writer = new MessageWriter(new FileOutputStream(file), getContext().getString(R.string.csv_date_format));
			writer.writeAttachment(messages);
			// The descriptor is opened only after writeAttachment returns; any IOException along
			// the way falls through and the method returns null.
			ret = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (FileNotFoundException e) {
			if (LOG) Log.e("CYNOTRO", 
					"BackupContentProvider.openFile: " +
					file + " not found", e);
		} catch (IOException e) {
			if (LOG) Log.e("CYNOTRO", 
					"BackupContentProvider.openFile: " +
					"unable to open "+file, e);
		}
		return ret;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (LOG) Log.i("CYNOTRO", 
				"BackupContentProvider.delete: uri="+uri);
		throw new IllegalStateException("forbidden call to delete");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (LOG) Log.i("CYNOTRO", 
				"BackupContentProvider.insert: uri="+uri);
		throw new IllegalStateException("forbidden call to insert");
	}

	@Override
	public boolean onCreate() {
		if (LOG) Log.i("CYNOTRO", 
				"BackupContentProvider.onCreate");
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (LOG) Log.i("CYNOTRO", 
				"BackupContentProvider.query: uri="+uri);
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (LOG) Log.i("CYNOTRO", 
				"BackupContentProvider.update: uri="+uri);
		throw new IllegalStateException("forbidden call to update");
	}

}
