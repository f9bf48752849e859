/*
 * Checks that the administration tile of the home grid starts AdminActivity with nobody logged in,
 * read from the intent the shadow recorded.
 */
package com.zalsatro.tablet.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.zalsatro.tablet.R;
import com.zalsatro.tablet.act.admin.AdminActivity;
import com.zalsatro.tablet.model.Command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdminShortcutTest {

	@Test
	public void administrationOpensWithoutLogin() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.myGrid);
		int position = 0;
		// Finds the tile by its title resource rather than by a fixed position; the loop stops
		// only on a match.
		while (((Command) grid.getAdapter().getItem(position)).getTitleId() != R.string.main_lbl_administration)
			position++;

		// No child view is passed, and the position doubles as the row id.
		grid.performItemClick(null, position, position);

		assertEquals(AdminActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
