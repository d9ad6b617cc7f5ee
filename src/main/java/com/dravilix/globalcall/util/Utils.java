package com.dravilix.globalcall.util;

import android.provider.CallLog.Calls;
import android.text.TextUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/** Groups the call log by contact and formats its rows. */
public class Utils {

	private static final Comparator<CallInfoAttributes> NEWEST_FIRST = new Comparator<CallInfoAttributes>() {
		@Override
		public int compare(CallInfoAttributes lhs, CallInfoAttributes rhs) {
			return Long.compare(rhs.getDate(), lhs.getDate());
		}
	};

	/** The cached name of the call's contact, else its number. */
	private static String getHeader(CallInfoAttributes info) {
		return TextUtils.isEmpty(info.getContactName()) ? info.getNumber()
				: info.getContactName();
	}

	/** One header per contact, in order of first appearance. */
	public static List<String> getDataHeader(List<CallInfoAttributes> infos) {
		List<String> headers = new ArrayList<>();
		for (CallInfoAttributes info : infos) {
			String header = getHeader(info);
			if (!headers.contains(header)) {
				headers.add(header);
			}
		}
		return headers;
	}

	/** Maps each header to its calls, in the order given: the call log's, newest first. */
	public static HashMap<String, List<CallInfoAttributes>> getDataChild(
			List<String> headers, List<CallInfoAttributes> infos) {
		HashMap<String, List<CallInfoAttributes>> children = new HashMap<>();
		for (String header : headers) {
			children.put(header, new ArrayList<CallInfoAttributes>());
		}
		for (CallInfoAttributes info : infos) {
			children.get(getHeader(info)).add(info);
		}
		return children;
	}

	/** The headers ordered by their newest call, newest first. */
	public static List<String> sortByComparator(List<String> headers,
			final HashMap<String, List<CallInfoAttributes>> children) {
		List<String> sorted = new ArrayList<>(headers);
		Collections.sort(sorted, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return NEWEST_FIRST.compare(children.get(lhs).get(0),
						children.get(rhs).get(0));
			}
		});
		return sorted;
	}

	public static String getCallType(int type) {
		switch (type) {
		case Calls.INCOMING_TYPE:
			return "Incoming";
		case Calls.OUTGOING_TYPE:
			return "Outgoing";
		case Calls.MISSED_TYPE:
			return "Missed";
		default:
			return "Other";
		}
	}

	public static String getDate(long date) {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.SHORT).format(date);
	}
}
