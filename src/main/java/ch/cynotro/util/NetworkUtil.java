package ch.cynotro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetworkUtil {
	private static final boolean LOG = false;
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 20000; //20s	
	
	/**
	 * will read an image from a URL
	 * will first try to load cached image from application cache directory
	 * if no cached image is available the image will be downloaded by calling
	 * downloadFile and set to the cache directory, this will prevent multiple downloads
	 * of the same image
	 * 
	 * @param context a context, cannot be null when getting images from the web
	 * @param url the URL of the image
	 * @return the bitmap for the image
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public static Bitmap getBitmapFromUrl(Context context, String url)
			throws MalformedURLException, IOException 
	{
		// The cache file is named after the last path segment, so "a/b/c.png" is cached as "c.png"
		// and URLs ending in the same segment share one file.
		String tokens[] = url.split("/");
		File file = new File(context.getCacheDir(), tokens[tokens.length-1]);
		return getBitmapFromUrl(context, url, file); 
	}
	
	public static Bitmap getBitmapFromUrl(Context context, String url, File file)
			throws MalformedURLException, IOException 
	{
		// A zero-length file counts as missing, so an empty earlier download is fetched again.
		if (!file.exists() || file.length() == 0)
		{
			downloadFile(new URL(url), file);
		}
		// Gives null if the file cannot be decoded as an image.
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
	
	public static void downloadFile(URL url, File file) throws IOException
	{
		Log.i("CYNOTRO","Util.downloadFile: url="+url+" file="+file);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		FileOutputStream fos = null;
		InputStream is = null;
		boolean complete = false;
		try {
			c.connect();
			fos = new FileOutputStream(file);
			is = c.getInputStream();
			byte[] buffer = new byte[1024];
			int len1 = 0;
			while ((len1 = is.read(buffer)) > 0) {
			    fos.write(buffer, 0, len1);
			}
			complete = true;
		} finally {
			if (is != null) is.close();
			if (fos != null) fos.close();
			c.disconnect();
			// A failed download leaves no file, so neither a partial one nor one from an earlier
			// download is taken for this one.
			if (!complete) file.delete();
		}
	}
	
    public static String getStringWithHttpURLConnection(String url)
    throws IOException
	{
    	String str = null;
    	InputStream is = null;
    	is = NetworkUtil.requestWithHttpURLConnection("GET", url, null);
    	if (is != null)
    	{
        	str = NetworkUtil.getStringForInputStream(is);
        	try 
            {
        		is.close();
        	}
        	catch (IOException e) 
            {
        	}
    	}
    	return str;
	}
        
    public static String postStringWithHttpURLConnection(String url, String param)
    throws IOException
	{
    	String str = null;
    	InputStream is = null;
    	is = NetworkUtil.requestWithHttpURLConnection("POST", url, param);
    	if (is == null)
    		str = null;
    	else
    	{
        	str = NetworkUtil.getStringForInputStream(is);
        	try 
            {
        		is.close();
        	}
        	catch (IOException e) 
            {
        	}
    	}
    	return str;
	}
        
        
    public static String getStringForInputStream(InputStream is) 
    {                
        String str = null;
        try
        {
        	BufferedInputStream bis = new BufferedInputStream(is);
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	byte[] buffer = new byte[1024];
        	for(int len = -1; (len=bis.read(buffer)) > -1;)
        		baos.write(buffer, 0, len);
        	baos.flush();
        	// Decodes with the platform default charset; an IOException while reading gives null.
        	str = baos.toString();
        }
        catch (IOException e)
        {
        }
        return str;
    }
    
    public static InputStream requestWithHttpURLConnection(String method, String strUrl, String param)
    throws IOException 
    {
    	InputStream is = null;
        // Before Froyo keep-alive is switched off through a process-wide property, which affects
        // every later connection.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
        {
            System.setProperty("http.keepAlive", "false");
        }
        // For GET the parameters become the query string: "a?x=1" with "y=2" gives "a?x=1&y=2".
        if (method.equals("GET")  && param != null && param.length()>0)
        {
        	if (strUrl.contains("?"))
        		strUrl += "&" + param;
        	else
        		strUrl += "?" + param;
        }
        URL url = new URL(strUrl);
        if (url != null) 
        {
        	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        	if (conn != null) 
        	{
        		// The timeouts must be set before the connection opens, which getOutputStream does.
        		conn.setConnectTimeout(TIMEOUT);
        		conn.setReadTimeout(TIMEOUT);
        		conn.setRequestMethod(method);
        		// For POST the body is param as UTF-8 bytes, so param must not be null.
        		if (method.equals("POST"))
        		{
        			conn.setDoOutput(true);
           			conn.setRequestProperty("Accept-Charset", "UTF-8");
        			conn.setRequestProperty("Content-Type", "application/octet-stream");
        			
        			OutputStream os = conn.getOutputStream();
        			if (os != null)
        			{
            			os.write(param.getBytes("UTF-8"));
        			}
        		}
        		is = conn.getInputStream();
        	}
        }
        return is;
    }
}
