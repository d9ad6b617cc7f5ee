package com.dravilix.globalcall;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.Toast;

import com.dravilix.globalcall.adapters.CallLogAdapter;
import com.dravilix.globalcall.util.AsyncContactImageLoader;

/**
 * Shows the call log in a list and dials the tapped number. It also serves as the
 * FilterQueryProvider for contact search, reading its matching and ordering flags from shared
 * preferences.
 */
public class CallLogActivity extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener, FilterQueryProvider {

	public static final String PREFERENCE_SENSOR_ROTATION = "sensor_rotation";
	public static final String PREFERENCE_VIBRATION_LENGTH = "vibration_length";
	public static final String PREFERENCE_SPEED_DIAL_SLOT = "speedDialSlot";
	public static final String PREFERENCE_T9_MATCH_START_OF_NAMES_ONLY = "t9_match_start_of_names_only";
	public static final String PREFERENCE_SHOW_CALL_COUNTER = "show_call_counter";
	public static final String PREFERENCE_T9_SORT_BY_TIMES_CONTACTED = "t9_sort_by_times_contacted";
	public static final String PREFERENCE_FAVORITE_CONTACTS_FIRST = "favorite_contacts_first";
	public static final String PREFERENCE_T9_MATCH_PHONE_NUMBERS = "t9_match_phone_numbers";

	public static final int ACTIVITY_CONTACT_VIEW_DIALOG = 1;
	public static final int ACTIVITY_SELECT_NUMBER_DIALOG = 2;
	public static final int ACTIVITY_SELECT_SPEED_DIAL_SLOT_DIALOG = 3;

	public static final String DEFAULT_VIBRATION_LENGTH = "25";
	/**
	 * Used by runQuery for both Contacts.CONTENT_URI and Phone.CONTENT_URI queries.
	 */
	public static final String[] PROJECTION = new String[] { Contacts._ID,
			Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME_PRIMARY,
			Contacts.CONTACT_STATUS, Contacts.TIMES_CONTACTED,
			Contacts.LAST_TIME_CONTACTED, Contacts.STARRED };

	// Member variable.
	private CallLogAdapter mCallLogAdapter;

	private ViewHolder mViewHolder;

	private Cursor mContactsCursor;

	private boolean mInCallLogMode;

	private boolean mT9MatchStartOfNamesOnly;
	private boolean mT9OrderByTimesContacted;
	private boolean mFavoriteContactsFirst;
	private boolean mT9MatchPhoneNumbers;

	private QueryHandler mQueryHandler; // Async query handler used to fetch the
										// call log.

	private AsyncContactImageLoader mAsyncContactImageLoader;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calllog);

		// create the async query handler for the call log
		mQueryHandler = new QueryHandler(getContentResolver());

		// Must follow setContentView, because ViewHolder looks up the list view in the inflated
		// layout.
		mViewHolder = new ViewHolder();
		mContactsCursor = null;

		mAsyncContactImageLoader = new AsyncContactImageLoader(
				getApplicationContext(), getResources().getDrawable(
						R.drawable.ic_user));
		// initialize the adapter for the call log.
		mCallLogAdapter = new CallLogAdapter(getApplicationContext(), null,
				mAsyncContactImageLoader);

		// Initialize the contact list mode
		mInCallLogMode = true;
		// These are overwritten by applySettings at the end of onCreate, where both default to
		// true.
		mT9MatchStartOfNamesOnly = false;
		mT9OrderByTimesContacted = false;

		// Needs mViewHolder, created above, since it attaches the click listener to contactList.
		prepareListeners();

		mViewHolder.contactList.setAdapter(mCallLogAdapter);

		// Request the call log asynchronously. The result is return through the
		// onQueryComplete function.
		mQueryHandler.getCallLog();

		// Register to receive preference changed events.
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Any preference change re-runs applySettings, which re-reads every setting rather than
		// only the changed key.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		// Apply settings
		applySettings(sharedPreferences);
	}

	private void prepareListeners() {

		mViewHolder.contactList.setOnItemClickListener(this);
		mViewHolder.contactList.setOnItemLongClickListener(this);
	}

	/**
	 * Defaults when unset: sensor rotation on, start-of-name matching on, sort by times contacted
	 * on, favorites first off, phone number matching off.
	 */
	private void applySettings(SharedPreferences sharedPreferences) {
		// Apply the sensor rotation setting
		if (!sharedPreferences.getBoolean(PREFERENCE_SENSOR_ROTATION, true)) {
			// Portrait mode

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		mT9MatchStartOfNamesOnly = sharedPreferences.getBoolean(
				PREFERENCE_T9_MATCH_START_OF_NAMES_ONLY, true);
		mT9OrderByTimesContacted = sharedPreferences.getBoolean(
				PREFERENCE_T9_SORT_BY_TIMES_CONTACTED, true);
		mFavoriteContactsFirst = sharedPreferences.getBoolean(
				PREFERENCE_FAVORITE_CONTACTS_FIRST, false);
		mT9MatchPhoneNumbers = sharedPreferences.getBoolean(
				PREFERENCE_T9_MATCH_PHONE_NUMBERS, false);
	}

	/**
	 * Column 1 of the call-log cursor is read as the number, so it must stay in step with
	 * CallLogAdapter.PROJECTION. Empty numbers and the literal "-1" are skipped.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (mInCallLogMode) { // Call Log
			Cursor c = (Cursor) mCallLogAdapter.getItem(position);
			String phoneNumber = c.getString(1);

			if (!TextUtils.isEmpty(phoneNumber)
					&& !TextUtils.equals(
							"-1",
							phoneNumber)) {

				// The result comes back to onQueryComplete under TOKEN_SHOW_CONTACT_FOR_NUMBER,
				// with the number as the cookie.
				mQueryHandler.showContactForNumber(phoneNumber);
			}
		}

		// Indicate that the list item has been handled.
		return true;
	}

	/** OnItemClickListener event. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mInCallLogMode) { // Call Log
			Cursor c = (Cursor) mCallLogAdapter.getItem(position);
			String phoneNumber = c.getString(1);

			if (!TextUtils.isEmpty(phoneNumber)
					&& !TextUtils.equals(
							"-1",
							phoneNumber)) {
				// The check above reads column 1, but the call reads Calls.NUMBER by name. Both
				// must refer to the same column.
				callNumberAndFinish(c.getString(c
						.getColumnIndex(CallLog.Calls.NUMBER)));
			}
		}
	}

	/**
	 * Starts the call and closes this activity. An empty number only shows a toast and the
	 * activity stays open.
	 */
	private void callNumberAndFinish(CharSequence number) {
		// Only call if a number is given
		if (!TextUtils.isEmpty(number) && number.length() != 0) {
			// Escapes reserved characters so the dialer gets the number intact. For example,
			// "*31#" becomes "*31%23".
			Uri uri = Uri.parse("tel:"
					+ Uri.encode(number.toString()));
			Intent intent = new Intent(Intent.ACTION_CALL, uri);

			startActivity(intent);
			finish();
		} else {
			// Show a message if no phone number is available
			Toast.makeText(CallLogActivity.this, getString(R.string.no_number),
					Toast.LENGTH_SHORT).show();
		}
	}

	/** Async query handler, where query operations are performed. */
	private class QueryHandler extends AsyncQueryHandler {
		/**
		 * Tokens tell onQueryComplete which request a cursor belongs to.
		 */
		private static final int TOKEN_GET_CALL_LOG = 1;
		private static final int TOKEN_CALL_CONTACT = 2;
		private static final int TOKEN_SHOW_CONTACT_FOR_NUMBER = 3;
		private static final int TOKEN_SHOW_CONTACT_FOR_LOOKUP_KEY = 4;

		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case TOKEN_GET_CALL_LOG:
				// The activity manages this cursor's lifecycle. changeCursor closes the adapter's
				// previous cursor.
				startManagingCursor(cursor);
				mCallLogAdapter.changeCursor(cursor);
				break;

			// An empty cursor does nothing. Otherwise the first row's number is the fallback, and
			// it is replaced by the first row marked super-primary.
			case TOKEN_CALL_CONTACT:
				// Identify the primary number in the cursor.
				if (cursor.moveToFirst()) {
					String numberToCall = cursor.getString(cursor
							.getColumnIndex(Phone.NUMBER));

					do {
						// IS_SUPER_PRIMARY == 1 marks the default number chosen across the whole
						// aggregated contact.
						if (cursor.getInt(cursor
								.getColumnIndex(Data.IS_SUPER_PRIMARY)) == 1) {
							numberToCall = cursor.getString(cursor
									.getColumnIndex(Phone.NUMBER));
							break;
						}
					} while (cursor.moveToNext());
					cursor.close();

					Uri uri = Uri
							.parse("tel:" + Uri.encode(numberToCall));
					Intent intent = new Intent(Intent.ACTION_CALL, uri);

					startActivity(intent);
					finish();
				}
				break;

			// Opens the contact whose lookup key matched the number; no match does nothing.
			case TOKEN_SHOW_CONTACT_FOR_NUMBER:
				if (cursor.moveToFirst()) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(
							Contacts.CONTENT_LOOKUP_URI, cursor.getString(0))));
				}
				cursor.close();
				break;

			default:
				break;
			}
		}

		/** Request the call log. */
		public void getCallLog() {
			// Order by the date the call was made, with the more recent
			// call being first.
			startQuery(
					TOKEN_GET_CALL_LOG, null,
					Calls.CONTENT_URI,
					CallLogAdapter.PROJECTION, null, null, Calls.DEFAULT_SORT_ORDER);

		}

		/**
		 * The number is appended path-encoded, as PhoneLookup.CONTENT_FILTER_URI expects, and
		 * passed as the cookie so the handler can see which number was looked up.
		 */
		public void showContactForNumber(String phoneNumber) {
			// Look up the contact for the number.
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri
					.encode(phoneNumber));

			startQuery(
					TOKEN_SHOW_CONTACT_FOR_NUMBER, phoneNumber,
					uri,
					new String[] { PhoneLookup.LOOKUP_KEY }, null, null, null);
		}
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause(){
		super.onPause();
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume(){
		super.onResume();
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	/** OnSharedPreferenceChangeListener event. */
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		applySettings(sharedPreferences);
	}

	private class ViewHolder {
		public final ListView contactList;

		public ViewHolder() {
			contactList = (ListView) findViewById(R.id.ContactListView);
		}
	}

	/** FilterQueryProvider event. */
	@Override
	public Cursor runQuery(CharSequence constraint) {
		Uri uri;
		String selection;
		String[] whereArgs;

		// Stops managing the previous cursor before replacing it. On the first call
		// mContactsCursor is still null.
		stopManagingCursor(mContactsCursor);

		// Determine the search criteria
		if (constraint == null || constraint.length() == 0) {
			// Display contacts with phone numbers.
			mContactsCursor = managedQuery(
					Contacts.CONTENT_URI, PROJECTION, Contacts.HAS_PHONE_NUMBER + "=1"
							,null
							, mFavoriteContactsFirst ? Contacts.STARRED + " DESC, " + Contacts.DISPLAY_NAME : Contacts.DISPLAY_NAME
							);
			return mContactsCursor;

		} else {

			// The digits we get back from the keypad are all ASCII so they will
			// only
			// contain characters in this group.
			String[] replacementCharsForDigit = { "0", "1", "2", "3", "4", "5",
					"6", "7", "8", "9" };

			// Build the filter string
			StringBuilder contactFilterString = new StringBuilder();
			String constraintString = constraint.toString();
			int cursor = 0;
			int len = constraintString.length();

			// Digits and '+' are copied as they are. Every other character becomes a
			// case-insensitive class, so "a1" turns into "[aA]1".
			while (cursor < len) {
				char nextChar = constraintString.charAt(cursor);
				if (nextChar >= '0' && nextChar <= '9') {
					// It's a digit.
					int index = nextChar - '0';
					String digits = replacementCharsForDigit[index];
					contactFilterString.append(digits);

				} else if (nextChar == '+') {
					// Preserve a plus for searching for international number.
					contactFilterString.append(nextChar);

				} else {
					// Any other character is matched regardless of case.
					contactFilterString.append("["
							+ Character.toLowerCase(nextChar)
							+ Character.toUpperCase(nextChar) + "]");
				}

				// Move to the next character.
				cursor++;
			}

			// GLOB is used for pattern matching. We use this for it's syntax
			// instead of LIKE's syntax.
			// In GLOB, the wildcard is * instead of % in LIKE.
			uri = Contacts.CONTENT_URI;

			// Without a leading "*" the pattern is anchored at the start of the name. With
			// start-only matching, "[jJ][oO]*" matches "John" but not "Mary Jones".
			String startOfName = mT9MatchStartOfNamesOnly ? "" : "*";
			if (mT9MatchPhoneNumbers) {
				// Phone rows carry the number column. The LIKE uses the raw constraint as a
				// prefix, so "+44" matches numbers beginning with "+44".
				uri = Phone.CONTENT_URI;
				selection = "(" + Contacts.DISPLAY_NAME + " GLOB ?"
						+ ") OR (" + Phone.NUMBER + " LIKE ?)";
				whereArgs = new String[] {
						startOfName
								+ contactFilterString.toString() + "*",
						constraintString + "%" };

			} else {
				// HAS_PHONE_NUMBER is only needed here, because every Phone row already has a
				// number.
				selection = "(" + Contacts.HAS_PHONE_NUMBER + " = 1" + ") AND "
						+ Contacts.DISPLAY_NAME + " GLOB ?";
				whereArgs = new String[] { startOfName
						+ contactFilterString.toString() + "*" };
			}

			// Add additional ordering information.
			StringBuilder orderBy = new StringBuilder();
			// Each optional key ends in a comma, so DISPLAY_NAME is always the final sort key.
			// With both flags on: "starred DESC,times_contacted DESC,last_time_contacted DESC,
			// display_name".
			if (mFavoriteContactsFirst) {
				orderBy.append(Contacts.STARRED).append(" DESC,");
			}

			if (mT9OrderByTimesContacted) {
				orderBy.append(Contacts.TIMES_CONTACTED).append(" DESC,").append(Contacts.LAST_TIME_CONTACTED).append(" DESC, ");
			}
			orderBy.append(Contacts.DISPLAY_NAME);

			// With Phone.CONTENT_URI there is one row per number, so a contact with several
			// matching numbers appears more than once.
			mContactsCursor = managedQuery(
					uri, PROJECTION, selection, whereArgs, orderBy
							.toString());
			return mContactsCursor;
		}
	}
}
