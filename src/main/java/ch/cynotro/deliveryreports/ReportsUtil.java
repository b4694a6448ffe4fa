/*
 * Static helpers that map a store key to rating, web and store URLs, check whether the sent box
 * has a delivery_date column, and format hours and day labels. They also turn the current row of
 * an SMS cursor into a Message. getMessage first asks hasToDisplay whether the row is shown. It
 * then maps the type, status and error columns to a direction and a status, and reads the optional
 * delivery date that getDeliveredString formats. Date patterns come from string resources, and
 * each call builds a new SimpleDateFormat in the default locale.
 */
package ch.cynotro.deliveryreports;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import ch.cynotro.util.DateUtil;
import ch.cynotro.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class ReportsUtil {
	/**
	 * Only three store keys give true; any other key, null included, gives false.
	 */
	public static boolean hasRateUrlForDeliveryReports(String store) {
		if(
			"amazon".equals(store) 
			|| "samsung".equals(store)
			|| "xiaomi".equals(store)
		) {
			return true;
		} else if("google".equals(store)) {
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Three keys get a web page with the package name appended; unknown or null keys fall through
	 * to the default address.
	 */
	public static String getShareUrl(Context context, String store) {
		if("amazon".equals(store)) {
			return "http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName();
		}
		else if("samsung".equals(store)) {
			return "http://www.samsungapps.com/appquery/appDetail.as?appId=" + context.getPackageName();
		}
		else if("xiaomi".equals(store)) {
			return "http://app.mi.com/details?id=" + context.getPackageName();
		}
		else if("opera".equals(store)) {
			return "http://android.oms.apps.bemobi.com/en_us/delivery_reports.html";
		}
		else if("nokia".equals(store)) {
			return "http://android.oms.apps.bemobi.com/en_us/delivery_reports.html";
		}
		else if("slideme".equals(store)) {
			return "http://slideme.org/application/delivery-reports";
		}
		else if("getjar".equals(store)) {
			return "http://www.getjar.mobi/mobile/868983/Cynotro-Delivery-Reports";
		}
		else if("torrapk".equals(store)) {
			return "https://www.torrapk.com/en/apps/21-social-and-communication/10050-Delivery-Reports";
		}
		else {
			return "http://www.app-home.example/deliveryreports";
		}
	}

	/**
	 * Keys without an app-store scheme here fall back to getShareUrl, so any key, null included,
	 * yields a URL.
	 */
	public static String getStoreUrl(Context context, String store) {
		if("amazon".equals(store)) {
			return "amzn://apps/android?p=" + context.getPackageName();
		}
		else if("samsung".equals(store)) {
			return "http://www.samsungapps.com/appquery/appDetail.as?appId=" + context.getPackageName();
		}
		else if("xiaomi".equals(store)) {
			return "xiaomi://details?id=" + context.getPackageName();
		}
		else if("google".equals(store)) {
			return "market://details?id=" + context.getPackageName();
		}
		else if("yandex".equals(store)) {
			return "market://details?id=" + context.getPackageName();
		}
		else {
			return ReportsUtil.getShareUrl(context, store);
		}
	}

	/**
	 * Runs a query on the sent box only to inspect its columns. It returns false when no cursor
	 * comes back or when delivery_date is absent, and it closes the cursor whenever one was
	 * returned.
	 */
	public static boolean isAckDateAvailable(Context context) {
		boolean result = false;
		Uri outUri = Uri.parse("content://sms/sent");
		ContentResolver resolver = context.getContentResolver();
		Cursor outCursor = resolver.query(outUri, null, null, null, null);

		if( outCursor==null ) {
			Log.e("SMSREPORTS", "DeliveryReports: no data for content://sms/sent");
			result = false;
		} else {
			int index = outCursor.getColumnIndex("delivery_date");

			if(index < 0 ) {
				Log.w("SMSREPORTS", "DeliveryReports: no column named delivery_date");

				if(Config.LOG) {
					LogUtil.logCursor(outCursor, 5);
				}

				result = false;
			} else {
				result = true;
			}
			outCursor.close();
		}
		return result;
	}

	public static String getHourString(Resources res, Date date) {
		SimpleDateFormat format = new SimpleDateFormat(
				res.getString(R.string.hour_format));

		return format.format(date);
	}

	/**
	 * ReportsLoader uses this as the day separator: a today or yesterday label, otherwise the date
	 * in the separator_date_format pattern.
	 */
	public static String getDateString(Context context, Date date) {
		String result;
		if(DateUtil.isToday(date)){
			result = context.getString(R.string.today);
		}
		else if(DateUtil.isYesterday(date)){
			result = context.getString(R.string.yesterday);
		}
		else {
			SimpleDateFormat format = new SimpleDateFormat(
					context.getString(R.string.separator_date_format));

			result = format.format(date);
		}

		return result;
	}

	/**
	 * With showAll false, only rows of type SMS_TYPE_OUT whose status is not -1 pass. The error
	 * test is ORed in last, so a row whose error_code differs from SMS_NO_ERROR is shown anyway,
	 * for example a failed incoming row. With showAll true, every row passes.
	 */
	public static boolean hasToDisplay(Cursor cur, boolean showAll)	{
		boolean hasToDisplay = true;

		try	{
			int vType = cur.getInt(cur.getColumnIndex("type"));
			int vError = cur.getInt(cur.getColumnIndex("error_code"));
			int smsStatus = cur.getInt(cur.getColumnIndex("status"));

			if( !showAll ) {
				// Entity: (status == -1)
				// Pending: (status == 32)

				// Only print sent SMS
				hasToDisplay &= (vType == Message.SMS_TYPE_OUT);

				// Ignore entities
				hasToDisplay &= (smsStatus != -1);
			}

			// Print everything when we have an error
			hasToDisplay |= (vError != Message.SMS_NO_ERROR);

		} catch(IndexOutOfBoundsException e) {
			// Make sure that we are not unlucky and program crashes
			e.printStackTrace();
			// A failed column read hides the row rather than ending the load.
			hasToDisplay = false;
		}
		return hasToDisplay;
	}

	public static Message getMessage(Cursor cur, boolean showAll) {
		Message message = null;

		// A null cursor, a row past the end and a hidden row all give null, which ReportsLoader
		// skips.
		if(cur != null && !cur.isAfterLast() && hasToDisplay(cur, showAll)){
			message = new Message();

			message.setId(cur.getLong(cur.getColumnIndex("_id")));
			message.setNumber(cur.getString(cur.getColumnIndex("address")));
			message.setSent(new Date(cur.getLong(cur.getColumnIndex("date"))));
			message.setText(cur.getString(cur.getColumnIndex("body")));
			int smsType = cur.getInt(cur.getColumnIndex("type"));

			// Type 1: incoming; types 2 and 6: outgoing
			switch(smsType){
			case Message.SMS_TYPE_IN: 
				message.setDirection(Message.IN);
				break;
			case Message.SMS_TYPE_OUT: 
			case Message.SMS_TYPE_SENDING: 
				message.setDirection(Message.OUT);
				break;
			// An unknown type leaves the direction unset.
			default:
				if(Config.LOG) {
					Log.e("SMSREPORTS", "DeliveryReports: unknown SMS type, type=" + smsType);
				}
			}

			int smsStatus = cur.getInt(cur.getColumnIndex("status"));
			int smsError = cur.getInt(cur.getColumnIndex("error_code"));

			// The checks run in order and the first match wins. An error always wins for incoming
			// rows, but an outgoing row with error_code -1 falls through to its status: a sent row
			// with error -1 and status 0 gives SENT_ACK_RECEIVED, an incoming one with error -1 ERROR.
			if( smsError!=Message.SMS_NO_ERROR && (smsError!=-1 || smsType==Message.SMS_TYPE_IN) ) {
				message.setStatus(Message.ERROR);
			}
			else if( smsType == Message.SMS_TYPE_SENDING || smsStatus == Message.SMS_SENDING_STATUS ) {
				message.setStatus(Message.SENDING);
			}
			else if( smsStatus == Message.SMS_SENT_NO_ACK_STATUS ) {
				message.setStatus(Message.SENT_NO_ACK);
			}
			else if( smsStatus == Message.SMS_SENT_ACK_WAITED_STATUS ) {
				message.setStatus(Message.SENT_ACK_WAITED);
			}
			else if( smsStatus == Message.SMS_SENT_ACK_RECEIVED_STATUS ) {
				message.setStatus(Message.SENT_ACK_RECEIVED);
			}
			else if( smsStatus == Message.SMS_SENT_ACK_ERROR_STATUS ) {
				message.setStatus(Message.SENT_ACK_ERROR);
			}
			else {
				message.setStatus(Message.UNKNOWN);
				if(Config.LOG) {
					Log.e("SMSREPORTS", "DeliveryReports: unknown SMS status, status=" + smsStatus);
				}
			}

			message.setDiscussion(cur.getInt(cur.getColumnIndex("thread_id")));

			// The column may be absent, which isAckDateAvailable checks for; only positive values
			// are stored, so zero or a missing column leaves the delivered date null.
			int index = cur.getColumnIndex("delivery_date");
			if(index >= 0) {
				long delivery = cur.getLong(index);
				if(delivery > 0) {
					message.setDelivered(new Date(delivery));
				}
			}
		}

		return message;
	}

	/**
	 * Returns null without a delivery time. A delivery on the same day as the sending shows only
	 * the hour; otherwise the date and hour patterns are joined by a newline, so a message
	 * delivered the next morning shows two lines.
	 */
	public static String getDeliveredString(Context context, Message message) {
		String result;

		if( message.getDelivered() == null || message.getDelivered().getTime() == 0 ) {
			result = null;
		} else {
			SimpleDateFormat format;

			if( DateUtil.isSameDay(message.getSent(), message.getDelivered()) ){
				format = new SimpleDateFormat(
						context.getString(R.string.hour_format));
			}
			else {
				String pattern = context.getString(R.string.separator_date_format) + "\n"
						+ context.getString(R.string.hour_format);

				format = new SimpleDateFormat(pattern);
			}

			result = format.format(message.getDelivered());
		}

		return result;
	}
}
