/*
 * Checks CallLogScreen's grouped call log: grouping by contact ordered by newest call, a single
 * open group, reload on resume, the empty-log message, the widget set-up result, and each screen's
 * view hit to the application's Tracker. Background results are released by idling the main looper
 * for one second and then settling.
 */
package com.dravilix.globalcall;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dravilix.globalcall.util.CallInfoAttributes;
import com.google.android.gms.analytics.Tracker;

import device.DeviceProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CallLogScreenTest {

	/**
	 * Renders the groups as "name(count)," in adapter order, e.g. "Anna(2),Bob(1),", so one string
	 * compare checks headers, counts and order together.
	 */
	private static String groups(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		String groups = "";
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			groups += adapter.getGroup(i) + "(" + adapter.getChildrenCount(i) + "),";
		}
		return groups;
	}

	@Test
	public void groupsByContactNewestFirstKeepsOneOpenAndReloadsOnResume() {
		DeviceProvider device = Start.device("call|555-01|Anna|1|1000|5\ncall|555-01|Anna|2|4000|9\n"
				+ "call|555-02|Bob|1|3000|0\ncall|555-03||3|2000|0");
		ActivityController<CallLogScreen> controller = Robolectric.buildActivity(CallLogScreen.class).setup();
		Start.settle();
		ExpandableListView list = (ExpandableListView) controller.get().findViewById(R.id.expandable_listview);
		// Anna's newest call at 4000 beats Bob's 3000 and 555-03's 2000, so Anna leads. Her first
		// child is the 4000 call, so each group lists its calls newest first. The unnamed call is
		// grouped under its number.
		assertEquals("Anna(2),Bob(1),555-03(1),", groups(list));
		assertEquals(4000, ((CallInfoAttributes) list.getExpandableListAdapter().getChild(0, 0)).getDate());
		list.expandGroup(0);
		list.expandGroup(1);
		// Expanding group 1 must collapse group 0, so at most one group is open at a time.
		assertFalse(list.isGroupExpanded(0));
		controller.pause();
		device.fill("call|555-04|Cy|1|5000|0");
		// The new call is logged while the screen is paused. A resume followed at once by a pause
		// must not show it. Only a resume that lasts through the one-second idle reloads the list
		// and puts Cy, the newest call, first.
		controller.resume().pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Start.settle();
		assertEquals("Anna(2),Bob(1),555-03(1),", groups(list));
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Start.settle();
		assertEquals("Cy(1),Anna(2),Bob(1),555-03(1),", groups(list));
	}

	@Test
	public void emptyCallLogHidesTheListAndShowsNoCallLogUntilACallIsLogged() {
		DeviceProvider device = Start.device("");
		ActivityController<CallLogScreen> controller = Robolectric.buildActivity(CallLogScreen.class).setup();
		Start.settle();
		CallLogScreen screen = controller.get();
		// An empty log hides the list and shows the no-call-log text. Once a call is logged, a
		// pause and resume must swap the two back.
		assertEquals(View.GONE, screen.findViewById(R.id.expandable_listview).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textview_no_call_log).getVisibility());
		device.fill("call|555-04|Cy|1|5000|0");
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Start.settle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.expandable_listview).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.textview_no_call_log).getVisibility());
	}

	@Test
	public void widgetSetUpReturnsItsIdOrFinishesWithoutOne() {
		Start.device("");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallLogScreen.class);
		CallLogScreen screen = Robolectric.buildActivity(CallLogScreen.class,
				intent.putExtra(EXTRA_APPWIDGET_ID, 7)).setup().get();
		// With an app widget id in the intent, the screen returns RESULT_OK carrying that id and
		// stays open; without one it finishes.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(7, shadowOf(screen).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, 0));
		assertFalse(screen.isFinishing());
		intent.removeExtra(EXTRA_APPWIDGET_ID);
		screen = Robolectric.buildActivity(CallLogScreen.class, intent.putExtra("other", 1)).setup().get();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void eachScreenSendsItsViewToTheAppsOneTracker() {
		Start.device("");
		Robolectric.setupActivity(CallLogScreen.class);
		Robolectric.setupActivity(ContactListActivity.class);
		Tracker tracker = ((ApplicationController) RuntimeEnvironment.getApplication()).getTracker();
		// The &cd entry holds the screen name. Both hits land in one tracker in start order,
		// because getTracker creates the Tracker once and then always returns that same instance.
		assertEquals("CallLogScreen", tracker.sent.get(0).get("&cd"));
		assertEquals("ContactListActivity", tracker.sent.get(1).get("&cd"));
	}
}
