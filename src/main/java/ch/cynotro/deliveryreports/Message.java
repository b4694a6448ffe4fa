/*
 * Mutable record for one SMS, plus the integer codes that other classes compare against its
 * direction and status. Each field has a getter and setter with no checks, so any value can be
 * stored, including null dates.
 */
package ch.cynotro.deliveryreports;

import java.util.Date;

public class Message {

	public static final int IN = 0;
	public static final int OUT = 1;
	public static final int UNKNOWN = 6;
	
	/**
	 * App-level status codes that MessageAdapter switches on. SENT_NO_ACK shares the value 1 with
	 * SMS_SEEN and SMS_DELETABLE, so read a status only against this group.
	 */
	public static final int SENT_NO_ACK = 1;
	public static final int SENT_ACK_WAITED = 2;
	public static final int SENT_ACK_RECEIVED = 3;
	public static final int SENT_ACK_ERROR = 4;
	public static final int SENDING = 0;
	public static final int ERROR = 5;
	
	public static final int SMS_DELETABLE = 1;
	public static final int SMS_NOT_DELETABLE = 0;
	public static final int SMS_SEEN = 1;
	public static final int SMS_NOT_SEEN = 0;
	
	public static final int SMS_NO_ERROR = 0;
	public static final int SMS_NO_RETURNPATH = 0;
	
	/**
	 * Raw type values kept apart from IN and OUT above, and not interchangeable with them:
	 * SMS_TYPE_IN is 1, which equals OUT.
	 */
	public static final int SMS_TYPE_IN = 1;
	public static final int SMS_TYPE_OUT = 2; 
	public static final int SMS_TYPE_SENDING = 6; 

	public static final int SMS_SENDING_STATUS = 32;
	public static final int SMS_SENT_NO_ACK_STATUS = -1;
	public static final int SMS_SENT_ACK_WAITED_STATUS = 48;
	public static final int SMS_SENT_ACK_RECEIVED_STATUS = 0;
	public static final int SMS_SENT_ACK_ERROR_STATUS = 70;
		
	/**
	 * Backs get/setDisplayName. MessageDump fills it with a contact name or the number, and the
	 * adapter shows it.
	 */
	private String diplayName;
	private String text;
	private Date sent;
	private Date delivered;
	private int direction;
	private long id;
	private int discussion;
	private int status;
	private String number; 
	
	public String getDisplayName() {
		return diplayName;
	}
	
	public void setDisplayName(String name) {
		this.diplayName = name;
	}
	
	public String getNumber() {
		return number;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public Date getSent() {
		return sent;
	}	
	
	public void setSent(Date sent) {
		this.sent = sent;
	}	
	
	public Date getDelivered() {
		return delivered;
	}	

	public void setDelivered(Date delivered) {
		this.delivered = delivered;
	}	
	
	public int getDirection() {
		return direction;
	}
	
	public void setDirection(int direction) {
		this.direction = direction;
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	
	public int getDiscussion() {
		return discussion;
	}
	
	public void setDiscussion(int discussion) {
		this.discussion = discussion;
	}

	public int getStatus() {
		return status;
	}
	
	public void setStatus(int  status) {
		this.status = status;
	}
}
