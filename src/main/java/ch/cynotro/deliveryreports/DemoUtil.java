/*
 * Builds a fixed set of demo conversations as the mixed list of day-label strings and Message
 * objects that the list adapter shows. Timestamps fall today, yesterday and the day before, and
 * are computed once when the class loads. loadDemoMessages fills the list only on its first call
 * after class load or reset(); later calls return an empty list, so further paging adds nothing.
 * getDemoMessage takes ids from a static counter that reset() rewinds.
 */
package ch.cynotro.deliveryreports;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DemoUtil {

	private static long currentId = 0;
	
	private static boolean loaded = false;
	
	private static String JO_NAME = "John";
	private static String JO_NUMBER = "+41791234567";
	
	private static String LOVE_NAME = "Honey";
	private static String LOVE_NUMBER = "+41760987654";
	
	private static String MAMA_NAME = "Mama";
	private static String MAMA_NUMBER = "+41781357924";
	
	/**
	 * The deprecated Date getters return the year minus 1900 and a zero-based month, the same
	 * offsets the deprecated Date constructor below expects, so the values pass straight back in.
	 */
	private static int todayDay = new Date().getDate();
	private static int todayMonth = new Date().getMonth();
	private static int todayYear = new Date().getYear();
	/**
	 * On the first of a month this day is 0 (and beforeYesterdayDay is -1); the lenient Date
	 * constructor rolls such days back into the previous month.
	 */
	private static int yesterdayDay = todayDay-1;
	private static int yesterdayMonth = todayMonth;
	private static int beforeYesterdayDay = todayDay-2;
	private static int beforeYesterdayMonth = todayMonth;
	
	/**
	 * Each group is a label string followed by that day's messages, newest first; with showIn
	 * false the IN messages are left out. For example, today's group holds five messages with
	 * showIn true but only the three outgoing ones with false.
	 */
	public static List<Object> loadDemoMessages(Context context, boolean showIn) {
		List<Object> ret = new ArrayList<Object>();
			if (!loaded) {
				Date l2DateOut1 = new Date(todayYear, todayMonth, todayDay, 9, 12, 38);
				Date l2DateIn1 = new Date(todayYear, todayMonth, todayDay, 9, 15, 12);
				Date l2DateOut2 = new Date(todayYear, todayMonth, todayDay, 9, 18, 57);
				Date l2DateIn2 = new Date(todayYear, todayMonth, todayDay, 9, 23, 2);
				Date l2DateOut3 = new Date(todayYear, todayMonth, todayDay, 9, 25, 24);
				Date jo2DateOut1 = new Date(todayYear, yesterdayMonth, yesterdayDay, 16, 57, 23);
				Date jo2DateOut2 = new Date(todayYear, yesterdayMonth, yesterdayDay, 17, 15, 7);
				Date jo2DateIn1 = new Date(todayYear, yesterdayMonth, yesterdayDay, 17, 16, 39);
				Date ma2DateIn1 = new Date(todayYear, beforeYesterdayMonth, beforeYesterdayDay, 12, 3, 47);
				Date ma2DateOut1 = new Date(todayYear, beforeYesterdayMonth, beforeYesterdayDay, 12, 8, 34);
				Date ma2DateIn2 = new Date(todayYear, beforeYesterdayMonth, beforeYesterdayDay, 12, 11, 20);
				
				Message l2MessageIn1 = new Message();
				Message l2MessageOut1 = new Message();
				Message jo2MessageIn1 = new Message();
				Message l2MessageIn2 = new Message();
				Message jo2MessageOut1 = new Message();
				Message l2MessageOut2 = new Message();
				Message ma2MessageIn1 = new Message();
				Message jo2MessageOut2 = new Message();
				Message ma2MessageOut1 = new Message();
				Message ma2MessageIn2 = new Message();
				Message l2MessageOut3 = new Message();

				// Ids follow creation order: on a first load this message gets id 0 and
				// ma2MessageIn2 gets id 10, so list order and id order differ.
				l2MessageOut1 = getDemoMessage(LOVE_NAME, LOVE_NUMBER, "I miss you so much already", Message.OUT, l2DateOut1, Message.SENT_ACK_RECEIVED);
				l2MessageIn1 = getDemoMessage(LOVE_NAME, LOVE_NUMBER, "I miss you too. When can I meet you ?", Message.IN, l2DateIn1, Message.SMS_SEEN);
				l2MessageOut2 = getDemoMessage(LOVE_NAME, LOVE_NUMBER, "This evening at 19 o'clock at Madison Cafe", Message.OUT, l2DateOut2, Message.SENT_ACK_RECEIVED);
				l2MessageIn2 = getDemoMessage(LOVE_NAME, LOVE_NUMBER, "Ok. See you soon. I love you", Message.IN, l2DateIn2, Message.SMS_SEEN);
				l2MessageOut3 = getDemoMessage(LOVE_NAME, LOVE_NUMBER, "I love you", Message.OUT, l2DateOut3, Message.SENT_ACK_WAITED);
				
				jo2MessageOut1 = getDemoMessage(JO_NAME, JO_NUMBER, "Do you have contracts for our meeting tomorrow ?", Message.OUT, jo2DateOut1, Message.SENT_ACK_ERROR);
				jo2MessageOut2 = getDemoMessage(JO_NAME, JO_NUMBER, "Do you have contracts for our meeting tomorrow ?", Message.OUT, jo2DateOut2, Message.SENT_ACK_RECEIVED);
				jo2MessageIn1 = getDemoMessage(JO_NAME, JO_NUMBER, "Yes I do. See you tomorrow morning", Message.IN, jo2DateIn1, Message.SMS_SEEN);
				
				ma2MessageIn1 = getDemoMessage(MAMA_NAME, MAMA_NUMBER, "Can you come to Morgane's birthday party on Saturday evening ?", Message.IN, ma2DateIn1, Message.SMS_SEEN);
				// SMS_SEEN equals SENT_NO_ACK (both 1), so the adapter shows this outgoing message
				// as sent without a delivery request.
				ma2MessageOut1 = getDemoMessage(MAMA_NAME, MAMA_NUMBER, "Yes, we will be to the party with you. What gift would please her ?", Message.OUT, ma2DateOut1, Message.SMS_SEEN);
				ma2MessageIn2 = getDemoMessage(MAMA_NAME, MAMA_NUMBER, "A doll with bond hairs. See you soon", Message.IN, ma2DateIn2, Message.SMS_SEEN);
				

				ret.add(context.getString(R.string.today));
				ret.add(l2MessageOut3);
				if (showIn) {
					ret.add(l2MessageIn2);
				}				
				ret.add(l2MessageOut2);	
				if (showIn) {
					ret.add(l2MessageIn1);
				}				
				ret.add(l2MessageOut1);
				ret.add(context.getString(R.string.yesterday));
				if (showIn) {
					ret.add(ma2MessageIn2);
				}				
				ret.add(ma2MessageOut1);
				if (showIn) {
					ret.add(ma2MessageIn1);
				}				
				ret.add("2019/02/15");
				if (showIn) {
					ret.add(jo2MessageIn1);
				}				
				ret.add(jo2MessageOut2);
				ret.add(jo2MessageOut1);				
				// Set only after the list is filled; from then on every call returns an empty list
				// until reset().
				loaded = true;
			} 
		
		return ret;
	}
	
	/**
	 * Takes the next id from currentId and sets the discussion to 0. A SENT_ACK_ERROR message gets
	 * no delivered date and keeps it null; every other status gets one shortly after the sent
	 * time.
	 */
	public static Message getDemoMessage(String name, String number, String text, int type, Date sent, int status) {
		Message ret = new Message();
		ret.setId(currentId);
		ret.setNumber(number);
		ret.setDirection(type);
		ret.setDisplayName(name);
		ret.setDiscussion(0);
		ret.setSent(sent);
        if (status != Message.SENT_ACK_ERROR) {
        	// fake delivery delay of a few milliseconds
        	int randomDuration = (int)Math.floor(Math.random()*10000)+3;
        	ret.setDelivered(new Date(sent.getTime()+randomDuration));
        }
        ret.setStatus(status);
		ret.setText(text);
		currentId++;
		return ret;
	}
	
	/**
	 * Call this before loadDemoMessages to get the list again, with ids restarting at 0.
	 */
	public static void reset() {
		loaded = false;
		currentId = 0;
	}

}
