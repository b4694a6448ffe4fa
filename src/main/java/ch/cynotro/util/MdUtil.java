/*
 * Stateless digest helper that wraps the JDK MessageDigest and turns its checked exceptions into
 * unchecked ones.
 */
package ch.cynotro.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MdUtil {

	/** hex MD5 digest of the UTF-8 bytes of text, in lower case */
	public static String md5(String text)
	{
		try
		{
			byte digest[] = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			// Masking with 0xff makes each signed byte 0 to 255, so byte -1 prints as ff; the 16
			// digest bytes give 32 characters.
			for (int i=0;i<digest.length;i++)
				hex.append(String.format("%02x", digest[i] & 0xff));
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
