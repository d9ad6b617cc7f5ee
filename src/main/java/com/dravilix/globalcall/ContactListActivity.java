/*
 * Lists the phone's contacts and filters them by name prefix from an action-bar SearchView.
 * GetContactInfos loads the contacts and hands them to onGetContactInfoListener. A non-empty
 * result is saved in the ContentSession singleton and used to build the adapter. Each change to
 * the query text rebuilds mSearchList from the saved list and points the adapter at it.
 */
package com.dravilix.globalcall;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravilix.globalcall.util.AsyncContactImageLoader;
import com.dravilix.globalcall.util.CallInfoAttributes;
import com.dravilix.globalcall.util.GetContactInfoListener;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends ActionBarActivity implements
		GetContactInfoListener, SearchView.OnQueryTextListener {

	/**
	 * Static, so the list view and adapter are shared by every instance of this activity;
	 * setAdapter replaces both on each call.
	 */
	public static ListView listViewContacts;
	private static ContactListAdapter mAdapter;

	private ArrayList<CallInfoAttributes> contactInfos;
	private AsyncContactImageLoader mAsyncContactImageLoader;
	private SearchView mSearchView;
	private ArrayList<CallInfoAttributes> mSearchList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		mAsyncContactImageLoader = new AsyncContactImageLoader(
				getApplicationContext(), getResources().getDrawable(
						R.drawable.ic_launcher));
		new GetContactInfos(ContactListActivity.this,
				ContactListActivity.this, true).execute();

		// Get the default Tracker for this Application.
		Tracker t = ((ApplicationController) ContactListActivity.this
				.getApplication()).getTracker();
		t.setScreenName("ContactListActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		if (AdMobManager.isReady(ContactListActivity.this.getApplication()))
			AdMobManager.show();
	}

	public void setAdapter(ArrayList<CallInfoAttributes> phoneNumberInfoList) {
		listViewContacts = (ListView) findViewById(R.id.listview_contact);
		mAdapter = new ContactListAdapter(this, phoneNumberInfoList,
				getPackageManager(), mAsyncContactImageLoader);
		listViewContacts.setAdapter(mAdapter);
	}

	@Override
	public void onGetContactInfoListener(List<CallInfoAttributes> infos) {
		// The cast requires the loader to deliver an ArrayList. An empty or null result leaves
		// both the session and the list untouched.
		contactInfos = (ArrayList<CallInfoAttributes>) infos;
		if (contactInfos != null && contactInfos.size() > 0) {
			ContentSession.getInstance().setContactInfos(contactInfos);
			setAdapter(contactInfos);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.landing_screen, menu);

		MenuItem item = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) MenuItemCompat.getActionView(item);
		mSearchView.setOnQueryTextListener(this);
		return true;
	}

	/**
	 * Only the search item is reported as handled; every other item returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean value = false;
		switch (id) {
		case R.id.action_search:
			value = true;
			break;
		default:
			break;
		}
		return value;
	}

	/**
	 * Keeps the contacts whose name starts with newText, ignoring case. With "an", "Anna" is kept
	 * because its first two characters "An" match. With "joh", "Jo" is skipped because names
	 * shorter than the text are never compared. An empty text keeps every contact that has a name.
	 */
	private void searchContacts(String newText) {
		int textlength = newText.length();
		mSearchList.clear();
		for (int i = 0; i < ContentSession.getInstance().getContactInfos()
				.size(); i++) {

			if (ContentSession.getInstance()
					.getContactInfos().get(i).getContactName() != null
					&& textlength <= ContentSession.getInstance()
							.getContactInfos().get(i).getContactName().length()) {

				if (newText
						.equalsIgnoreCase((String) ContentSession
								.getInstance().getContactInfos().get(i)
								.getContactName().subSequence(0, textlength))) {
					mSearchList.add(ContentSession.getInstance()
							.getContactInfos().get(i));
				}
			}
			// The adapter is pointed at mSearchList itself, which the next search clears and
			// refills in place.
			contactInfos = mSearchList;
			mAdapter.setContactInfos(contactInfos);

			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public boolean onQueryTextChange(String newText) {
		searchContacts(newText);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting does nothing extra, since the list already follows each change to the text.
		return false;
	}
}
