/*
 * Merges sent SMS messages and, when the show-all preference is on, inbox messages into one list
 * with the later-sent messages first. It loads them in pages of loadCount messages and puts a date
 * string in front of each message whose day differs from the one before it. The constructor opens
 * the cursors, and loadNextMessages advances them. One message per cursor is held between calls,
 * so a page can stop mid-merge. Each sender or recipient number is turned into a contact display
 * name, and the result is cached per number. LoadingTask runs a page load in the background and
 * hands the result to a MessageAdapter.
 */
package ch.cynotro.deliveryreports;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import ch.cynotro.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportsHelper {
	private Date mLastDate = null;
	private ContentResolver resolver;
	private Resources res;
	private Map<String, String> mDisplayNames;
	/**
	 * Each field holds a message that has been read from its cursor but not yet placed. These
	 * survive across calls so that the message that lost the last comparison of a page opens the
	 * next page.
	 */
	private Message nextIncoming = null;
    private Message nextOutgoing = null;
    /**
     * Replaced at the start of every loadNextMessages call, so each call returns only its own
     * page.
     */
    private List<Object> items = new ArrayList<Object>();
    private Cursor outCursor = null;
    private Cursor inCursor = null;
    private boolean endReached = false;
    boolean showAll;
    int loadCount;
    // SharedPreferences holds its listeners weakly, so the helper keeps its own.
    private SharedPreferences.OnSharedPreferenceChangeListener loadCheckListener;
	
	public ReportsHelper(ContentResolver resolver, Resources res, SharedPreferences preferences){
		this.resolver = resolver;
		this.res = res;
		// Must run before the queries below because it sets showAll.
		setPreferences(preferences);
		mDisplayNames = new HashMap<String, String>();
		
        Uri outUri = Uri.parse("content://sms/sent");
        Uri inUri = Uri.parse("content://sms/inbox");        
        outCursor = resolver.query(outUri, null, null, null, null);
        // Without show-all, inCursor stays null and only sent messages are merged.
        if(showAll){
        	inCursor = resolver.query(inUri, null, null, null, null);
        }
	}
	
	public void setPreferences(SharedPreferences preferences){
		showAll = preferences.getBoolean("show_all_preference", false);
		loadCount = preferences.getInt("load_count_preference", res.getInteger(R.integer.default_load_count));
		// Only the load count is followed live; showAll was already used to open the cursors.
		loadCheckListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
				if (key.equals("load_count_preference")) {
					loadCount = preferences.getInt("load_count_preference", res.getInteger(R.integer.default_load_count));
				}
			}
		};
		preferences.registerOnSharedPreferenceChangeListener(loadCheckListener);
	}
	
	public String getContactDisplayName(String number) {
		String name = mDisplayNames.get(number);
		// Numbers with no matching contact are cached as themselves, so each number is queried at
		// most once.
		if (name == null) {
			// Create a uri with the number as parameter so the provider can look up the name
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

			String[] projection = new String[] { "display_name" };

			Cursor cur = resolver.query(uri, projection, null, null, null);
			if (cur.moveToFirst()) {
				// Get the first column of the result (index 0: DISPLAY_NAME)
				name = cur.getString(cur.getColumnIndex("display_name"));
			} else {
				name = number;
			}
			// do not forget to close the cursor
			cur.close();
			mDisplayNames.put(number, name);
		}
		return name;
	}
	
	public boolean hasMoreMessages(){
		return !endReached;
	}
	
	private void addMessageAndEventuallySeparator(Message message){
		Date date = message.getSent();
        // Compares with the previous message placed, which may belong to an earlier page.
        if(!DateUtil.isSameDay(mLastDate, date)){
        	items.add(ReportsUtil.getDateString(date));
        }
        mLastDate = date;
        items.add(message);
	}
	
	/**
	 * Synchronized with close so that the cursors are not closed while a page is being read.
	 */
	public synchronized List<Object> loadNextMessages() {
		items = new ArrayList<Object>();
		int loaded = 0;
		// With loadCount 20, a page holds up to 20 messages plus any date strings, and fewer
		// messages once both cursors are exhausted.
		while(loaded < loadCount){
			if(endReached) break;
			
            if(nextIncoming == null && inCursor != null && inCursor.moveToNext()){
        		nextIncoming = ReportsUtil.getMessage(inCursor, showAll);
        		if (nextIncoming != null) {
    				String displayName = getContactDisplayName(nextIncoming.getNumber());
    				nextIncoming.setDisplayName(displayName);
    			}
        	}
            
            if(nextOutgoing == null && outCursor != null && outCursor.moveToNext()){
        		nextOutgoing = ReportsUtil.getMessage(outCursor, showAll);
        		if (nextOutgoing != null) {
    				String displayName = getContactDisplayName(nextOutgoing.getNumber());
    				nextOutgoing.setDisplayName(displayName);
    			}       		        
            }
            
            // When both cursors yield nothing, close sets endReached, and the continue then
            // reaches the break.
            if(nextIncoming == null && nextOutgoing == null){
            	close();
            	continue;
            }
            
            if(nextIncoming == null){
            	addMessageAndEventuallySeparator(nextOutgoing);
            	nextOutgoing = null;
            	loaded++;
            	continue;
            }
            
            if(nextOutgoing == null){
            	addMessageAndEventuallySeparator(nextIncoming);
            	nextIncoming = null;
            	loaded++;
            	continue;
            }
            	
            // The later-sent message goes first, and a tie goes to the outgoing one. For example,
            // with an incoming message at 10:05 and an outgoing one at 10:00, the incoming message
            // is placed and the outgoing one waits for the next round.
            if(nextIncoming.getSent().after(nextOutgoing.getSent())){
            	addMessageAndEventuallySeparator(nextIncoming);
            	nextIncoming = null;
            }else{
            	addMessageAndEventuallySeparator(nextOutgoing);
            	nextOutgoing = null;
            }
            loaded++;
		}
		return items;
	}
	
	/**
	 * Closes the cursors, at the end of the messages or when the list is left before it; no more
	 * messages load after this.
	 */
	public synchronized void close(){
		// The guard keeps a second call from closing the cursors again.
		if(!endReached){
			endReached = true;
			if(inCursor != null) inCursor.close();
			if(outCursor != null) outCursor.close();
		}
	}
	
	class LoadingTask extends AsyncTask<Long, Integer, Boolean>{
		private MessageAdapter adapter;
		List<Object> newMessages;
		
		public LoadingTask(MessageAdapter adapter){
			this.adapter = adapter;
		}
		
		@Override
		protected Boolean doInBackground(Long... ids) {
		    // AsyncTask runs this on a background thread and then delivers the page to
		    // onPostExecute on the main thread.
		    newMessages = loadNextMessages();
			return true;			
		}
		
		@Override
	    protected void onPostExecute(Boolean result) {
			adapter.onMessagesLoaded(newMessages);
		}
	}
}
