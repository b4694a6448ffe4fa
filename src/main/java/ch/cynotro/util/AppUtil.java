/*
 * Reads facts about the running app from the package manager, namely its version name and whether
 * a permission is declared in the manifest. It also offers a deprecated way to run a task on the
 * main thread. The methods keep no shared state.
 */
package ch.cynotro.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

public class AppUtil {

	public static String getVersion(Context context) {
		// Stays empty when the lookup throws, so callers get "" instead of an exception.
		String version = "";
		try {
		    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 
		            PackageManager.GET_META_DATA);
		    version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return version;
	}
	
	@Deprecated
	public static void runOnUiThread(final Runnable runnable) {
		// Calling publishProgress from the background thread makes AsyncTask run onProgressUpdate
		// on the main thread, so the runnable runs there after this method has returned.
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... arg0) {
				publishProgress();
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Object... values) {
				runnable.run();
			}
		}.execute();

	}

	/**
	 * Checks whether the permission is requested in the manifest.
	 * 
	 * @param permission e.g. Manifest.permission.WRITE_EXTERNAL_STORAGE
	 */
	public static boolean hasPermission(Context context, String permission) {
		try 
		{ 
			// Only what the manifest requests is checked, not whether the permission was granted.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (packageInfo.requestedPermissions != null) 
			{
				for (String p : packageInfo.requestedPermissions) 
				{
					Log.d("CYNOTRO","AppUtil.hasPermission: p="+p);
					if (p.equals(permission))
					{
						Log.d("CYNOTRO","AppUtil.hasPermission: "+permission+" in manifest");
						return true;
					}
				}
			}
		} 
		catch (Exception e) 
		{
			Log.e("CYNOTRO","AppUtil.hasPermission: Exception "+e,e);
		}
		Log.d("CYNOTRO","AppUtil.hasPermission: "+permission+" not in manifest");
		return false;
	}
}
