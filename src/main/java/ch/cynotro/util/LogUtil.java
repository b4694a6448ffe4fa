/*
 * Writes diagnostic dumps to the Android log under the "CYNOTRO" tag: string arrays, input
 * streams, MediaStore images, files, cursors, intent extras and shared preferences. It also tells
 * whether the device is a listed one. To do so it compares the uppercased MdUtil.md5 of the
 * Android ID with a fixed list of hex strings. The methods are independent, except that
 * isDevDevice chains through getAndroidDeviceIdFromAndroidId and getDevDeviceIds.
 */
package ch.cynotro.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LogUtil {

    public static String getStringTableToString(String[] objects)
    {
    	StringBuilder sb = new StringBuilder();
    	for (int i=0;i<objects.length;i++)
    	{
    		if (i>0)
    			sb.append(", ");
			sb.append(objects[i]);
    		
    	}
    	// The prefix is the array's own toString (type and hash), not its contents, so for
    	// {"a","b"} the result is that text followed by "[a, b]".
    	return objects+"["+sb+"]";
    }
    public static void logInputStream(InputStream is) throws IOException
    {
    	StringBuilder line = new StringBuilder();
    	// Reads one byte at a time and casts each byte to a char, so multi-byte characters are not
    	// decoded. The stream is read to its end but not closed.
    	for (int b = is.read();b!=-1;b = is.read())
    	{
    		char c = (char)b;
    		if (c=='\n')
    		{
    			Log.d("CYNOTRO", "logInputStream: "+line);
    			line = new StringBuilder();
    		}
    		else
    			line.append(c);
    	}
    	// Logs the last line when the stream does not end with a newline.
    	if (line.length()>0)
    		Log.d("CYNOTRO", "logInputStream: "+line);
    }
    
	
	public static void logImages(Context context, int max)
	{
		String FIELDS[] = new String[] {
				MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.TITLE,//"title"
				};
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Log.v("CYNOTRO", "uri="+uri);
        
		Cursor cursor = context.getContentResolver().query(uri, FIELDS,
                null, null, MediaStore.Images.ImageColumns._ID + 
                " desc");
        int i = 1;
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
			int id = cursor.getInt(
					cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
			String data = cursor.getString(
					cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			String title = cursor.getString(
					cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE));
			uri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

            
        	Log.v("CYNOTRO", i+": id="+id+" data="+data+" title="+title+" uri="+uri);
        	// The check comes after the log line, so max=3 logs rows 1 to 3 and stops, and any max
        	// below 1 still logs the first row.
        	if (i>=max)
        	{
        		Log.v("CYNOTRO", "break");
        		break;
        	}
        	i++;
        	cursor.moveToNext();
        }
        
        cursor.close();
	}

	/** can be a file or a directory */
	public static void logFile(File file)
	{
		Log.v("CYNOTRO", "logFile: file="+file+" "+file.length()+" "+file.lastModified());
		if (file.isDirectory())
		{
			// listFiles may return null, which the loop condition treats as having no children.
			File f[] = file.listFiles();
			for (int i=0;f!=null && i<f.length;i++)
				Log.v("CYNOTRO", "logFile: "+i+"=>"+f[i]+" "+f[i].length()+" "+f[i].lastModified());
		}
	}

	/**
	 * @param cur a Cursor
	 * @param max the max number of records to display (set to 0 to display all records)
	 */
	public static void logCursor(Cursor cur, int max)
	{
		Log.v("CYNOTRO", "Cursor="+cur);
        if (cur != null)
        {
            // The position is saved so it can be restored after the loop. Rows are read from the
            // one after the current position, so a fresh cursor at -1 is logged from its first
            // row.
            int pos = cur.getPosition();
            int n = cur.getCount();
            if (max==0)
                max = Integer.MAX_VALUE;
            Log.v("CYNOTRO", "Cursor has "+n+" records");
            int columns = cur.getColumnCount();
            Log.v("CYNOTRO", "cursor have "+columns+" columns");
            String columnNames[] = cur.getColumnNames();
            String colNames = "";
            for (int i=0;i<columnNames.length;i++)
            	colNames+=columnNames[i]+" ";
            Log.v("CYNOTRO", "column names="+colNames);
        	// moveToNext runs before the j<max test, so the cursor moves one row past the last
        	// logged row; restoring the saved position below undoes this.
        	for (int j = 0;cur.moveToNext() && j<max;j++)
        	{
        		Log.v("CYNOTRO", "Next cursor row");
	            for (int i=0;i<columns;i++)
	            {
	            	String col = cur.getColumnName(i);
	            	String val = cur.getString(i);
	            	Log.v("CYNOTRO", col+" => "+val);
	            }
        	}
            cur.moveToPosition(pos);
        }
        else
            Log.v("CYNOTRO", "Cursor is null");
	}

	public static void logIntent(Intent intent)
	{
		Log.d("CYNOTRO", "logIntent");
		if (intent==null)
			Log.d("CYNOTRO", "intent=null");
		else
		{
	        Bundle extras = intent.getExtras();
	        if (extras != null)
	        {
	            Set<String> keys = extras.keySet();
	            for(String key : keys ) {
	                Object value = extras.get(key);
	                Log.d("CYNOTRO",key+"="+value);
	            }
	        }
		}
	}

	public static void logPreferences(SharedPreferences pref)
	{
		Log.d("CYNOTRO", "log");
        // getAll returns every stored entry, whatever its value type.
        Map<String, ?> values = pref.getAll();
        Set<String> keys = values.keySet();
        for(String key : keys ) {
            Object value = values.get(key);
            Log.v("CYNOTRO","log: "+key+"="+value);
        }

	}
	
	/** get array of ids as md5 digest for different dev devices */
	public static String[] getDevDeviceIds()
	{
		String idmobileDevices[] = new String[]{
				"87E5039A9FE6C817D7EC798F1172DE9D",
				"AB413EC15D3B5D34A14B6E10A986FEE3",
				"D2EC12370316B2F954443651B74435A9",
				"B302AC492381CFAEC1D8C1255A96CB5D",
				"1049B17A6D8F60E73E2429D970538D2E",
				"EC576E2D598330CA6D8971AED2C36489",
				"A3B88BE8B5B1463A73CBE2B76E964588",
				"AB7C4BE5CD6772E33636FA6ECEBBA988",
				"CEED9A2F08399AEE3A0CD3E56D28CF57",
				"44AFFEC48A8E67C202C513F1F98C12CF",
				"0C99F8A3BE8F4B34DBA339AD0BED9F36",
				"6935ADEBE4786C22A8D8BF8B1E3AFA5E"
		};
		// A new array is built on each call, so callers cannot change the list for later calls.
		return idmobileDevices;
	}
	
    public static String getAndroidId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);           
    }

    /** upper case md5 digest of the Android ID */
	public static String getAndroidDeviceIdFromAndroidId(Context context)
	{
        // Uppercasing with Locale.US keeps the result independent of the device locale, so it can
        // match the uppercase list entries.
        return MdUtil.md5(getAndroidId(context)).toUpperCase(Locale.US);           
	}
	
	public static boolean isDevDevice(Context context)
	{
        String deviceId = getAndroidDeviceIdFromAndroidId(context);
        String devDevices[] = getDevDeviceIds();
        for (int i=0;i<devDevices.length;i++)
        {
        	if (devDevices[i].equals(deviceId))
        		return true;
        }
        // Reached only when no entry matches, so the computed id is logged only for devices not on
        // the list.
        Log.v("CYNOTRO","LogUtil.isDevDevice: deviceId="+deviceId);
        return false;
	}

}
