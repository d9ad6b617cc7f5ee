/*
 * A lazily created, process-wide holder of the full contact list. Every caller gets the same
 * ArrayList reference, so changes made through getContactInfos are seen by all other readers.
 */
package com.dravilix.globalcall;

import com.dravilix.globalcall.util.CallInfoAttributes;

import java.util.ArrayList;

/** Holds the full contact list for the running app. */
public class ContentSession {

	private static ContentSession sInstance;

	private ArrayList<CallInfoAttributes> contactInfos = new ArrayList<>();

	public static synchronized ContentSession getInstance() {
		if (sInstance == null) {
			sInstance = new ContentSession();
		}
		return sInstance;
	}

	public ArrayList<CallInfoAttributes> getContactInfos() {
		return contactInfos;
	}

	public void setContactInfos(ArrayList<CallInfoAttributes> contactInfos) {
		this.contactInfos = contactInfos;
	}
}
