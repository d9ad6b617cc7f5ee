/*
 * Drives CallLogActivity on a Robolectric device filled from device-file text. It checks the call
 * list, the tap and long-press actions, the rotation preference, and runQuery's matching under
 * different preferences. Each preference is written with commit before the step that reads it, and
 * the default shared preferences carry those values through the rest of the same test.
 */
package com.dravilix.globalcall;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.globalcall.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallLogActivityTest {

	private final SharedPreferences preferences = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private ListView list;

	/**
	 * A fresh device is registered before the activity starts, and the loopers are settled
	 * afterwards, so the background query has delivered before the list is read.
	 */
	private CallLogActivity start(String device) {
		Start.device(device);
		CallLogActivity activity = Robolectric.setupActivity(CallLogActivity.class);
		Start.settle();
		list = (ListView) activity.findViewById(R.id.ContactListView);
		return activity;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Column 2 of runQuery's cursor is read as the name. The joined string, such as "John,Mary
	 * Jones,", keeps the cursor's order, so each assertion checks order as well as membership.
	 */
	private static String names(Cursor cursor) {
		String names = "";
		while (cursor.moveToNext()) {
			names += cursor.getString(2) + ",";
		}
		return names;
	}

	@Test
	public void listsCallsNewestFirstWithNameOrNumberTypeAndDate() {
		// The three calls are given out of date order. The 3000 row must come first and, having no
		// name, shows its number 555-02; the 2000 row, Bob, comes second.
		start("call|555-01|Anna|1|1000|5\ncall|555-02||3|3000|0\ncall|555-03|Bob|2|2000|9");
		assertEquals(3, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("555-02", text(row, R.id.name));
		assertEquals("Missed", text(row, R.id.type));
		assertEquals(Utils.getDate(3000), text(row, R.id.date));
		assertEquals("Bob", text(list.getAdapter().getView(1, null, list), R.id.name));
	}

	@Test
	public void tapDialsTheEncodedNumberAndFinishesButNotForMinusOne() {
		// Tapping the -1 row must start nothing and leave the activity open. Tapping the *31# row
		// must dial with # percent-encoded as %23 and then finish.
		CallLogActivity activity = start("call|-1||3|2000|0\ncall|*31#||2|1000|0");
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		list.performItemClick(null, 1, 0);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:*31%23", call.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void longPressOpensTheContactOfTheNumberOnly() {
		CallLogActivity activity = start("contact|Anna|555-01|0|0\n"
				+ "call|555-01||1|2000|0\ncall|555-99||1|1000|0");
		// Position 1 is 555-99, which matches no contact, so nothing starts. Position 0 is 555-01,
		// Anna's number, and it must open her contact at lookup path 1. The loopers are settled
		// after each press so that any background lookup is done before the check.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		Start.settle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Start.settle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, "1"), view.getData());
	}

	@Test
	public void sensorRotationIsReadAtStartAndOnEveryChange() {
		preferences.edit().putBoolean(CallLogActivity.PREFERENCE_SENSOR_ROTATION, false).commit();
		CallLogActivity activity = start("");
		assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// Nothing is restarted between the two asserts, so the activity must apply the change
		// while it is running, not only when it is created.
		preferences.edit().putBoolean(CallLogActivity.PREFERENCE_SENSOR_ROTATION, true).commit();
		assertEquals(SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
	}

	@Test
	public void runQueryMatchesNameStartOrAnywhereNumberPrefixAndAll() {
		CallLogActivity activity = start("contact|John|555-01|0|1\ncontact|Mary Jones|+44 1|1|0\n"
				+ "contact|Zoe|+44 2|1|5\ncontact|Jo Nonumber||1|9");
		// With default preferences, "jo" matches only John, whose name starts with it. Turning off
		// start-of-names-only adds Mary Jones. Jo Nonumber, whose number field is empty, appears
		// in no expected result.
		assertEquals("John,", names(activity.runQuery("jo")));
		preferences.edit().putBoolean(CallLogActivity.PREFERENCE_T9_MATCH_START_OF_NAMES_ONLY, false).commit();
		assertEquals("John,Mary Jones,", names(activity.runQuery("jo")));
		preferences.edit().putBoolean(CallLogActivity.PREFERENCE_T9_MATCH_PHONE_NUMBERS, true).commit();
		// With number matching on, "+44" selects the two +44 numbers, Zoe before Mary Jones. With
		// favorites first, the empty query must list exactly the three contacts in the order
		// shown.
		assertEquals("Zoe,Mary Jones,", names(activity.runQuery("+44")));
		preferences.edit().putBoolean(CallLogActivity.PREFERENCE_FAVORITE_CONTACTS_FIRST, true).commit();
		assertEquals("Mary Jones,Zoe,John,", names(activity.runQuery("")));
	}
}
