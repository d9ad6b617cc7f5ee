/*
 * An immutable value shared by the contact and call log loaders. Contact rows carry 0 for type,
 * date and duration. Call rows may carry a null or empty name, which Utils replaces with the
 * number when grouping.
 */
package com.dravilix.globalcall.util;

/** One contact (name and number) or one call of the call log. */
public class CallInfoAttributes {

	private final String contactName;
	private final String number;
	private final int type;
	private final long date;
	private final long duration;

	public CallInfoAttributes(String contactName, String number, int type,
			long date, long duration) {
		this.contactName = contactName;
		this.number = number;
		this.type = type;
		this.date = date;
		this.duration = duration;
	}

	public String getContactName() {
		return contactName;
	}

	public String getNumber() {
		return number;
	}

	public int getType() {
		return type;
	}

	public long getDate() {
		return date;
	}

	public long getDuration() {
		return duration;
	}
}
