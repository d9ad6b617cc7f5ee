// Stand-in for Google Analytics' Tracker: keeps each hit it is sent, with the screen name set then,
// and sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	public final List<Map<String, String>> sent = new ArrayList<>();
	private String screenName;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> kept = new HashMap<>(hit);
		kept.put("&cd", screenName);
		sent.add(kept);
	}
}
