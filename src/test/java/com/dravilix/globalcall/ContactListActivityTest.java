/*
 * Starts ContactListActivity with four contacts, one of them unnamed, and checks the listed rows
 * and how the search view filters them. Rows are read through the activity's static list view.
 */
package com.dravilix.globalcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.globalcall.util.CallInfoAttributes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {

	private ContactListActivity activity;

	/**
	 * Runs before each test, so every test begins with a fresh provider and a loaded, settled
	 * list.
	 */
	@Before
	public void start() {
		Start.device("contact|Anna|555-01|0|0\ncontact|ANDREW|555-02|0|0\n"
				+ "contact|Dan|555-03|0|0\ncontact||555-04|0|0");
		activity = Robolectric.setupActivity(ContactListActivity.class);
		Start.settle();
	}

	private static String shown() {
		ListView list = ContactListActivity.listViewContacts;
		String names = "";
		for (int i = 0; i < list.getCount(); i++) {
			names += ((CallInfoAttributes) list.getItemAtPosition(i)).getContactName() + ",";
		}
		return names;
	}

	@Test
	public void listsEachContactWithNumberAndPlaceholderPhoto() {
		// The unnamed contact lists first as null, and ANDREW comes before Anna, in the order the
		// DISPLAY_NAME sort of the query returns; the adapter keeps that order.
		assertEquals("null,ANDREW,Anna,Dan,", shown());
		ListView list = ContactListActivity.listViewContacts;
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Anna", ((TextView) row.findViewById(R.id.name)).getText());
		assertEquals("555-01", ((TextView) row.findViewById(R.id.number)).getText());
		// The photo is non-null even without a contact photo, because the loader sets the default
		// drawable before looking one up.
		assertNotNull(((ImageView) row.findViewById(R.id.photo)).getDrawable());
	}

	@Test
	public void searchFiltersByNamePrefixAndClearingShowsEveryNamedContact() {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		SearchView search = (SearchView) MenuItemCompat.getActionView(menu
				.findItem(R.id.action_search));
		search.setQuery("an", false);
		// "an" matches both ANDREW and Anna, so the prefix match ignores case. Clearing the query
		// shows only the named contacts, while the session still holds all four, because filtering
		// works on a copy.
		assertEquals("ANDREW,Anna,", shown());
		search.setQuery("d", false);
		assertEquals("Dan,", shown());
		search.setQuery("", false);
		assertEquals("ANDREW,Anna,Dan,", shown());
		assertEquals(4, ContentSession.getInstance().getContactInfos().size());
	}
}
