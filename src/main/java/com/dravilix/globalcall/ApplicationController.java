package com.dravilix.globalcall;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/** The application; owns the one Tracker that every screen reports to. */
public class ApplicationController extends Application {

	private Tracker mTracker;

	public synchronized Tracker getTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(
					getPackageName());
		}
		return mTracker;
	}
}
