/*
 * Backs an ExpandableListView from a list of headers and a map from each header to its calls.
 * Groups follow the header list's order, and children are looked up by the header string. Both
 * structures are kept by reference, so they must stay in step: every header needs a map entry, or
 * getChildrenCount and getChild meet a null list.
 */
package com.dravilix.globalcall.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dravilix.globalcall.R;
import com.dravilix.globalcall.util.CallInfoAttributes;
import com.dravilix.globalcall.util.Utils;

import java.util.HashMap;
import java.util.List;

/** Groups: a contact and its number of calls. Children: each call's type, date and duration. */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater mInflater;
	private final List<String> mListDataHeader;
	private final HashMap<String, List<CallInfoAttributes>> mListDataChild;

	public ExpandableListAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<CallInfoAttributes>> listDataChild) {
		mInflater = LayoutInflater.from(context);
		mListDataHeader = listDataHeader;
		mListDataChild = listDataChild;
	}

	@Override
	public int getGroupCount() {
		return mListDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count is the size of the header's call list, and getGroupView also shows it as the
		// group's number of calls.
		return mListDataChild.get(getGroup(groupPosition)).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return mListDataHeader.get(groupPosition);
	}

	@Override
	public CallInfoAttributes getChild(int groupPosition, int childPosition) {
		return mListDataChild.get(getGroup(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions inside one group, so children of different groups share ids;
		// hasStableIds returning false tells the list not to rely on them across changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name))
				.setText(getGroup(groupPosition));
		((TextView) convertView.findViewById(R.id.count)).setText(String
				.valueOf(getChildrenCount(groupPosition)));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, parent, false);
		}
		// Each child is one call, in the order its header's list holds.
		CallInfoAttributes call = getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.type)).setText(Utils
				.getCallType(call.getType()));
		((TextView) convertView.findViewById(R.id.date)).setText(Utils
				.getDate(call.getDate()));
		((TextView) convertView.findViewById(R.id.duration))
				.setText(DateUtils.formatElapsedTime(call.getDuration()));
		return convertView;
	}
}
