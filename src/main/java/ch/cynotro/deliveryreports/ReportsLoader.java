/*
 * Pages SMS rows into a display list, merging the sent box with the inbox and inserting a date
 * label whenever the day changes; the inbox is queried only when showAll is set at construction.
 * loadNextMessages reads rows through ReportsUtil.getMessage and keeps one pending message per
 * cursor between calls. When both cursors have a pending message, the one sent later is placed
 * first. Callers construct the loader and call loadNextMessages, usually through LoadingTask,
 * until hasMoreMessages is false; close releases the cursors.
 */
package ch.cynotro.deliveryreports;

import android.content.ContentResolver;
import android.content.Context;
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

public class ReportsLoader {

	private Context context = null;
	private ContentResolver resolver = null;
	private Resources res = null;
	/**
	 * Maps a phone number to a display name; it also stores the number itself when no contact
	 * matched.
	 */
	private Map<String, String> mDisplayNames = null;

	/**
	 * Read only in setPreferences; the listener does not update it.
	 */
	boolean showAll = false;

	int loadCount;

	/**
	 * Kept across pages, so a page that continues the previous page's day starts without a new
	 * date label.
	 */
	private Date mLastDate = null;

	private Message nextIncoming = null;
	private Message nextOutgoing = null;

	private List<Object> items = new ArrayList<Object>();

	private Cursor outCursor = null;
	private Cursor inCursor = null;

	private boolean endReached = false;

	// SharedPreferences holds its listeners weakly, so the loader keeps its own.
	private SharedPreferences.OnSharedPreferenceChangeListener loadCheckListener = null;

	public ReportsLoader(
			Context context, 
			ContentResolver resolver, 
			Resources res,
			SharedPreferences preferences
			) {
		this.context = context;
		this.resolver = resolver;
		this.res = res;

		// Must run before the queries below, because it sets showAll, which decides whether the
		// inbox cursor is opened.
		setPreferences(preferences);

		mDisplayNames = new HashMap<String, String>();

		Uri outUri = Uri.parse("content://sms/sent");
		Uri inUri = Uri.parse("content://sms/inbox");

		outCursor = resolver.query(outUri, null, null, null, null);

		if(showAll) {
			inCursor = resolver.query(inUri, null, null, null, null);
		}
	}

	public void setPreferences(SharedPreferences preferences) {
		showAll = preferences.getBoolean("show_all_preference", false);

		loadCount = preferences.getInt(
				"load_count_preference", 
				res.getInteger(R.integer.default_load_count));

		// Only the load count follows later changes; the loop in loadNextMessages checks it on
		// every pass.
		loadCheckListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
				if( key.equals("load_count_preference")) {
					loadCount = preferences.getInt(
							"load_count_preference", 
							res.getInteger(R.integer.default_load_count));
				}
			}
		};

		preferences.registerOnSharedPreferenceChangeListener(loadCheckListener);
	}

	public String getContactDisplayName(String number) {
		String name = mDisplayNames.get(number);
		if(name == null) {
			name = number;
			try {
				Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
				String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };

				Cursor cur = resolver.query(uri, projection, null, null, null);

				if(cur.moveToFirst()) {
					name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				}

				cur.close();

			} catch (SecurityException ex) {
				// No contact authorization
			}
			// The fallback number is cached too, so a number with no contact, or no contacts
			// permission, is not queried again.
			mDisplayNames.put(number, name);
		}

		return name;
	}

	public boolean hasMoreMessages() {
		return !endReached;
	}

	private void addMessageAndEventuallySeparator(Message message) {
		Date date = message.getSent();

		// Separators are Strings from ReportsUtil.getDateString, placed before the first message
		// of each new day.
		if(!DateUtil.isSameDay(mLastDate, date)) {
			items.add(ReportsUtil.getDateString(context, date));
		}

		mLastDate = date;
		items.add(message);
	}

	/**
	 * Only messages count against loadCount, not date labels, so a load count of 20 spread over
	 * three days can return up to 23 entries. The method is synchronized with close, so a close
	 * from another thread waits for a running page.
	 */
	public synchronized List<Object> loadNextMessages() {
		items = new ArrayList<Object>();

		int loaded = 0;
		// nextIncoming and nextOutgoing keep the row not yet placed across calls, so the message
		// that lost the last comparison starts the next page. Rows that getMessage hides are
		// skipped, so the end comes only when both cursors are used up.
		while(loaded < loadCount && !endReached) {
			while(nextIncoming == null && inCursor != null && inCursor.moveToNext()) {
				nextIncoming = ReportsUtil.getMessage(inCursor, showAll);

				if(nextIncoming != null){
					String displayName = getContactDisplayName(nextIncoming.getNumber());
					nextIncoming.setDisplayName(displayName);
				}
			}

			while(nextOutgoing == null && outCursor != null && outCursor.moveToNext()) {
				nextOutgoing = ReportsUtil.getMessage(outCursor, showAll);

				if(nextOutgoing !=null){
					String displayName = getContactDisplayName(nextOutgoing.getNumber());
					nextOutgoing.setDisplayName(displayName);
				}
			}

			// Once both cursors are used up, close sets endReached, which ends this loop; every
			// later call returns an empty list.
			if(nextIncoming == null && nextOutgoing == null) {
				close();
			} else {
				if(nextIncoming == null) {
					addMessageAndEventuallySeparator(nextOutgoing);

					nextOutgoing = null;
					loaded++;

				} else if(nextOutgoing == null) {
					addMessageAndEventuallySeparator(nextIncoming);

					nextIncoming = null;
					loaded++;

				} else {
					// The comparison is strict, so when two sent times are equal the outgoing
					// message goes first.
					if(nextIncoming.getSent().after(nextOutgoing.getSent())) {
						addMessageAndEventuallySeparator(nextIncoming);

						nextIncoming = null;
						loaded++;

					} else {
						addMessageAndEventuallySeparator(nextOutgoing);

						nextOutgoing = null;
						loaded++;
					}
				}
			}
		}

		return items;
	}

	/**
	 * Closes the cursors, at the end of the messages or when the list is left before it; no more
	 * messages load after this.
	 */
	public synchronized void close() {
		if(!endReached) {
			endReached = true;
			if(inCursor != null) {
				inCursor.close();
			}
			if(outCursor != null) {
				outCursor.close();
			}
		}
	}

	/**
	 * Runs loadNextMessages off the UI thread and hands the page to the adapter in onPostExecute,
	 * which AsyncTask runs on the UI thread after doInBackground returns; the parameters and the
	 * result are ignored.
	 */
	class LoadingTask extends AsyncTask<Long, Integer, Boolean> {

		private MessageAdapter adapter;
		List<Object> newMessages;

		public LoadingTask(MessageAdapter adapter) {
			super();
			this.adapter = adapter;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			adapter.onMessagesLoaded(newMessages);
		}

		@Override
		protected Boolean doInBackground(Long... params) {
			newMessages = loadNextMessages();
			return true;
		}
	}
}
