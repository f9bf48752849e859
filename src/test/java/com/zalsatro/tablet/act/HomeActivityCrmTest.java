/*
 * Logs in salesman 7 and clicks every tile of the home grid. For each started intent that names
 * one of the five CRM screens, it builds that screen from the same intent and checks it did not
 * finish on the empty database.
 */
package com.zalsatro.tablet.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.zalsatro.tablet.R;
import com.zalsatro.tablet.act.action.ActionActivity;
import com.zalsatro.tablet.act.customer.CustomersListActivity;
import com.zalsatro.tablet.act.history.HistoryActivity;
import com.zalsatro.tablet.act.prospect.ProspectsListActivity;
import com.zalsatro.tablet.act.visit.VisitListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityCrmTest {

	@Test
	public void crmShortcutsOpenTheirScreens() {
		List<Class<? extends Activity>> crm = Arrays.asList(CustomersListActivity.class, ProspectsListActivity.class,
				VisitListActivity.class, HistoryActivity.class, ActionActivity.class);
		CrmTestSupport.logIn();
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.myGrid);
		List<Class<? extends Activity>> opened = new ArrayList<Class<? extends Activity>>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each getNextStartedActivity call consumes one recorded intent, so this reads the
			// intent of the current click; a tile that starts nothing leaves it null.
			shadowOf(grid).performItemClick(i);
			Intent intent = shadowOf(home).getNextStartedActivity();
			for (Class<? extends Activity> screen : crm)
				if (screen.getName().equals(intent.getComponent().getClassName())) {
					// The screen opens on the empty database.
					assertFalse(Robolectric.buildActivity(screen, intent).setup().get().isFinishing());
					opened.add(screen);
				}
		}
		// With five expected screens, a size of five plus containsAll means each opened exactly
		// once; a tile that opened one twice would make the size six.
		assertEquals(crm.size(), opened.size());
		assertTrue(opened.containsAll(crm));
	}
}
