/*
 * Unit-tests two profile helpers with no web service. One is a CellPhoneView row built with a
 * listener, a type name and a view id. The other is a TypeMap that hands out type names from a
 * list and tracks which of them are busy.
 */
package com.calrevan;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.calrevan.about.CellPhoneView;
import com.calrevan.profile.TypeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile row control and the map of types. */
@RunWith(RobolectricTestRunner.class)
public class RowHelpersTest {

	@Test
	public void aRowGivesBackItsTypeAndValueAndHandsBothClicksToItsListener() {
		List<View> clicked = new ArrayList<View>();
		// The listener records each clicked view, and 7 becomes the id of the row's third child.
		CellPhoneView row = new CellPhoneView(RuntimeEnvironment.getApplication(), clicked::add, "Mobile", 7);
		((android.widget.EditText) row.getChildAt(1)).setText("555-0199");
		assertEquals("Mobile", row.getKey());
		assertEquals("555-0199", row.getValue());
		// Children 0 and 2 are the row's clickable parts; both go to the same listener, in click
		// order.
		row.getChildAt(0).performClick();
		row.getChildAt(2).performClick();
		assertEquals(Arrays.asList(row.getChildAt(0), row.getChildAt(2)), clicked);
		assertEquals(7, clicked.get(1).getId());
	}

	@Test
	public void theMapHandsOutFreeTypesInOrderAndListsTheUnusedOnes() {
		TypeMap types = new TypeMap(new ArrayList<String>(Arrays.asList("home", "work", "mobile")));
		assertEquals("home", types.getTheFirstFreeKeyAndChangeYourStatusToBusy());
		assertEquals("work", types.getTheFirstFreeKeyAndChangeYourStatusToBusy());
		assertEquals(Arrays.asList("mobile"), types.getKeysUnused());
		// Freeing home puts it back among the unused keys in list order, ahead of mobile.
		types.changeValue("home", false);
		assertEquals(Arrays.asList("home", "mobile"), types.getKeysUnused());
		types.changeValue("mobile", true);
		types.changeValue("home", true);
		// With every key busy, no key is free and an empty string comes back.
		assertEquals("", types.getTheFirstFreeKeyAndChangeYourStatusToBusy());
		// A key that is not in the list has no index, so -1 comes back.
		assertEquals(-1, types.getIndexForKey("fax"));
	}
}
