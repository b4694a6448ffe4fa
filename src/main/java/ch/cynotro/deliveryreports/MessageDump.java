/*
 * Reads the sent box, and the inbox when asked, from the platform SMS provider, converts rows to
 * Message objects through ReportsUtil, and merges both streams into one list. Each message's
 * display name is looked up in the contacts provider and cached per number in this instance. That
 * lookup uses the resolver stored by getMessages.
 */
package ch.cynotro.deliveryreports;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

	public class MessageDump {
	
	private ContentResolver resolver;
	private Map<String, String> mDisplayNames = new HashMap<String, String>();
	
	public List<Message> getMessages(Context context, boolean showIn) {
		List<Message> ret = null;
		Uri smsBoxOut = Uri.parse("content://sms/sent");
		Uri smsBoxIn = Uri.parse("content://sms/inbox");
		resolver = context.getContentResolver();
		String[] requestedFields = null;
		String filter = null;
		Cursor cursorOut = resolver.query(smsBoxOut, requestedFields, filter, null, null);
		Cursor cursorIn = null;
		if (showIn) {
			cursorIn = resolver.query(smsBoxIn, requestedFields, filter, null, null);
		}
		//mergesort
		ret = new ArrayList<Message>();
		// With showIn false the inbox counts as already used up, so only outgoing rows are merged.
		boolean lastReachedIn = !showIn;
		boolean lastReachedOut = false;
		Message messageIn = null;
		Message messageOut = null;
		// Each pass refills an empty head from its cursor, skipping rows for which
		// ReportsUtil.getMessage returns null, then adds the later-sent head. For example, an
		// incoming head sent at 9:15 and an outgoing one at 9:18 add the 9:18 message first; equal
		// times go to the outgoing one.
		while (!lastReachedIn || !lastReachedOut) {
			while (messageIn == null 
				&& !lastReachedIn && cursorIn != null 
				&& cursorIn.moveToNext()) {
				messageIn = ReportsUtil.getMessage(cursorIn, showIn);
				if (messageIn != null) {
					String name = getContactDisplayName(messageIn.getNumber());
					messageIn.setDisplayName(name);
				}
			}
			while (messageOut == null 
					&& !lastReachedOut && cursorOut != null 
					&& cursorOut.moveToNext()) {
				messageOut = ReportsUtil.getMessage(cursorOut, showIn);
				if (messageOut != null) {
					String name = getContactDisplayName(messageOut.getNumber());
					messageOut.setDisplayName(name);
				}
			}
			// If both heads are still empty after refilling, both cursors are used up and the loop
			// ends.
			if (messageIn == null && messageOut == null) {
				lastReachedIn = true;
				lastReachedOut = true;
				if (showIn)	 cursorIn.close();
				if (cursorOut != null) cursorOut.close();				
			} else {
				if (messageIn == null) {
					ret.add(messageOut);
					messageOut = null;
				} else if (messageOut == null){
					ret.add(messageIn);
					messageIn = null;
				} else if (messageIn.getSent().after(messageOut.getSent())) {
					ret.add(messageIn);
					messageIn = null;
				} else {
					ret.add(messageOut);
					messageOut = null;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns the number itself when no contact matches or the lookup throws SecurityException.
	 * That fallback is cached too, so each number is queried only once per instance.
	 */
	private String getContactDisplayName(String number) {
		String ret = mDisplayNames.get(number);
		if (ret == null) {
			ret = number;
	    	Cursor cur = null;
	    	try {
		    	Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(number));
				String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
				cur = resolver.query(uri, projection, null, null, null);
				if(cur.moveToFirst()) {
					ret = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				}
				cur.close();			
			} catch (SecurityException e) {
			} 
			mDisplayNames.put(number, ret);
		}
		return ret;
	}

}
