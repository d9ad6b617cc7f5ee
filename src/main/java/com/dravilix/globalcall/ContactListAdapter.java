/*
 * Feeds a ListView from a list of CallInfoAttributes, filling each recycled row_contact view with
 * the name and number and passing its photo view to the shared image loader. The adapter shows
 * whatever list it last received, and setContactInfos swaps in a copy, so filtering the rows never
 * changes the caller's list.
 */
package com.dravilix.globalcall;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.globalcall.util.AsyncContactImageLoader;
import com.dravilix.globalcall.util.CallInfoAttributes;

import java.util.ArrayList;

/** One row per contact: photo, name and number. */
public class ContactListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final AsyncContactImageLoader mAsyncContactImageLoader;
	private ArrayList<CallInfoAttributes> mContactInfos;

	public ContactListAdapter(Context context,
			ArrayList<CallInfoAttributes> contactInfos,
			PackageManager packageManager,
			AsyncContactImageLoader asyncContactImageLoader) {
		mInflater = LayoutInflater.from(context);
		// The constructor keeps the caller's list itself rather than a copy, so until
		// setContactInfos is called the rows read straight from that list.
		mContactInfos = contactInfos;
		mAsyncContactImageLoader = asyncContactImageLoader;
	}

	/**
	 * Replaces the rows shown with a copy of the given list. The list the adapter was built with,
	 * the session's full list, is left as it is.
	 */
	public void setContactInfos(ArrayList<CallInfoAttributes> contactInfos) {
		mContactInfos = new ArrayList<>(contactInfos);
	}

	@Override
	public int getCount() {
		return mContactInfos.size();
	}

	@Override
	public CallInfoAttributes getItem(int position) {
		return mContactInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_contact, parent, false);
		}
		CallInfoAttributes info = getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(info
				.getContactName());
		((TextView) convertView.findViewById(R.id.number)).setText(info
				.getNumber());
		// The loader sets the default drawable first, so a recycled row never keeps the previous
		// contact's photo while the new one loads.
		mAsyncContactImageLoader.loadDrawable(info.getNumber(),
				(ImageView) convertView.findViewById(R.id.photo));
		return convertView;
	}
}
