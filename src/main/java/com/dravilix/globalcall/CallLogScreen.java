/*
 * Shows the device call log as an expandable list whose groups are built and sorted in the
 * background. Each resume loads the log through GetCallLogInfos: at once on the first resume, and
 * after a one-second delay on later ones. onPause drops a delayed load that is still pending. The
 * loaded list arrives in onGetContactInfoListener and goes to populateData, which either shows the
 * empty-log text or starts LoadDataAsync. That task builds the headers, children and adapter off
 * the main thread and installs them on it. Expanding a group collapses every other group, so at
 * most one is open.
 */
package com.dravilix.globalcall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravilix.globalcall.adapters.ExpandableListAdapter;
import com.dravilix.globalcall.util.CallInfoAttributes;
import com.dravilix.globalcall.util.GetCallLogInfos;
import com.dravilix.globalcall.util.GetContactInfoListener;
import com.dravilix.globalcall.util.Utils;

import java.util.HashMap;
import java.util.List;

public class CallLogScreen extends Activity implements GetContactInfoListener {

	private int mAppWidgetId;
	private List<String> listDataHeader;
	private HashMap<String, List<CallInfoAttributes>> listDataChild;
	private ExpandableListAdapter listAdapter;
	private ExpandableListView expListView;
	/**
	 * Static, so it is shared by every instance of this screen; LoadDataAsync reads it from its
	 * background thread.
	 */
	public static List<CallInfoAttributes> mListCallInfoAttributes;
	private GetCallLogInfos mCallLogInfos;
	/**
	 * Lets onResume load at once on the first resume and through the delayed handler on every
	 * later one.
	 */
	private boolean firstTime = true;
	/**
	 * Handles the message 0 posted by onResume by starting a fresh GetCallLogInfos task; a new
	 * task object is needed each time because an AsyncTask can be executed only once.
	 */
	private Handler handlerReFetch = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			mCallLogInfos = new GetCallLogInfos(CallLogScreen.this, CallLogScreen.this, true);
			mCallLogInfos.execute();
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_log);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// When the screen is launched with extras, the result carries the widget id back; a
		// missing id reads as INVALID_APPWIDGET_ID.
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
		}

		// If they gave us an intent without the widget id, just bail.
		if (extras != null) {
			if(mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
				finish();
			}
		}

		expListView = (ExpandableListView) findViewById(R.id.expandable_listview);
		expListView.setGroupIndicator(null);
		expListView
				.setOnGroupExpandListener(new OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {

						CallLogScreen.this
								.collapseAll(groupPosition);
					}
				});
		
		// Get the default Tracker for this Application.
		Tracker t = ((ApplicationController) CallLogScreen.this
				.getApplication()).getTracker();
		t.setScreenName("CallLogScreen");
		t.send(new HitBuilders.AppViewBuilder().build());
		if (AdMobManager.isReady(CallLogScreen.this.getApplication()))
			AdMobManager.show();
	}
	
	/**
	 * Keeps only the group at pos expanded; with four groups and pos 2, groups 0, 1 and 3 are
	 * collapsed. listDataHeader is set together with the adapter in onPostExecute, so it is filled
	 * by the time any group can be expanded.
	 */
	private void collapseAll(int pos) {
		for (int i = 0; i < listDataHeader.size(); i++) {
			if (pos != i) {
				expListView.collapseGroup(i);
				
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	public void populateData(List<CallInfoAttributes> listCallInfoAttributes) {
		// A null or empty log hides the list and shows the "no call log" text; a log shows the list.
		if (listCallInfoAttributes != null && listCallInfoAttributes.size() > 0) {
			mListCallInfoAttributes = listCallInfoAttributes;
			expListView.setVisibility(View.VISIBLE);
			findViewById(R.id.textview_no_call_log).setVisibility(View.GONE);
			new LoadDataAsync().execute();
		} else {
			expListView.setVisibility(View.GONE);
			findViewById(R.id.textview_no_call_log)
					.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		if (firstTime) {
			firstTime = false;
			mCallLogInfos = new GetCallLogInfos(CallLogScreen.this, CallLogScreen.this, true);
			mCallLogInfos.execute();
		} else {
			// Later resumes wait 1 * 1000 = 1000 ms before reloading; onPause removes the message
			// if the screen leaves first.
			handlerReFetch.sendEmptyMessageDelayed(0, 1 * 1000);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// A reload still pending is dropped; the next resume sends it again.
		handlerReFetch.removeMessages(0);
		super.onPause();
	}
	
	private class LoadDataAsync extends AsyncTask<String, Integer, String> {
		private ProgressDialog progressDialog;
		private List<String> header;
		private HashMap<String, List<CallInfoAttributes>> child;
		private ExpandableListAdapter adapter;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(CallLogScreen.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			super.onPreExecute();
		}

		/**
		 * Grouping, sorting and adapter creation run off the main thread into the task's own
		 * fields. The screen's fields and the list's adapter are set in onPostExecute on the main
		 * thread. If there are no headers, listAdapter keeps its previous value.
		 */
		protected String doInBackground(String... params) {

			if (mListCallInfoAttributes != null) {
				header = Utils.getDataHeader(mListCallInfoAttributes);
				if (header != null && header.size() > 0) {
					child = Utils.getDataChild(header,
							mListCallInfoAttributes);
					header = Utils.sortByComparator(header,
							child);
					adapter = new ExpandableListAdapter(
							getApplicationContext(), header,
							child);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// adapter stays null when the log yielded no headers, and the previously shown groups
			// then remain in place.
			if (adapter != null) {
				listDataHeader = header;
				listDataChild = child;
				listAdapter = adapter;
			}
			if (expListView != null && listAdapter != null) {
				expListView.setAdapter(listAdapter);
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onGetContactInfoListener(List<CallInfoAttributes> attributes) {
		// Stores the loaded log in the static field even when it is empty or null, then lets
		// populateData decide between the list and the empty-log text.
		mListCallInfoAttributes = attributes;
		populateData(mListCallInfoAttributes);
	}
}
