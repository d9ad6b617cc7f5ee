/*
 * Reuses the call log loader's background read and main-thread delivery, and changes only the
 * query, to phone rows of contacts ordered by display name, and the mapping of each row.
 */
package com.dravilix.globalcall;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.dravilix.globalcall.util.CallInfoAttributes;
import com.dravilix.globalcall.util.GetCallLogInfos;
import com.dravilix.globalcall.util.GetContactInfoListener;

/**
 * Reads the contacts that have a phone number, sorted by name, and delivers them as an ArrayList.
 */
public class GetContactInfos extends GetCallLogInfos {

	public GetContactInfos(Context context, GetContactInfoListener listener,
			boolean showProgress) {
		super(context, listener, showProgress);
	}

	@Override
	protected Cursor query(ContentResolver resolver) {
		return resolver.query(Phone.CONTENT_URI, new String[] {
				Phone.DISPLAY_NAME, Phone.NUMBER }, null, null,
				Phone.DISPLAY_NAME);
	}

	@Override
	protected CallInfoAttributes read(Cursor cursor) {
		// Columns follow the projection above, with 0 as the display name and 1 as the number;
		// type, date and duration mean nothing for a contact and are set to 0.
		return new CallInfoAttributes(cursor.getString(0),
				cursor.getString(1), 0, 0, 0);
	}
}
