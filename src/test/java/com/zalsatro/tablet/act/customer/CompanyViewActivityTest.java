/*
 * Checks the customer view sheet: how it shows stored values, which screens its menu items start
 * and with which extras, and which customers it lets the user delete. setUp seeds C0001 and a
 * second customer whose code starts with NC. The second customer gets a four-digit zipcode and an
 * email that is not a valid address. Started activities are read back from the shadow activity,
 * since nothing is actually launched.
 */
package com.zalsatro.tablet.act.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.act.CrmTestSupport;
import com.zalsatro.tablet.act.action.ActionActivity;
import com.zalsatro.tablet.act.history.HistoryActivity;
import com.zalsatro.tablet.act.visit.VisitEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CompanyViewActivityTest {

	/**
	 * The NC prefix matches the codes the edit sheet gives new customers, and this is the customer
	 * the delete test expects to remove.
	 */
	private static final String NEW_CODE = "NC1700000000000";

	@Before
	public void setUp() {
		CrmTestSupport.logIn();
		CrmTestSupport.company("C0001", "FLEURS DUPONT", "ACTIF", "7", "2");
		CrmTestSupport.company(NEW_CODE, "BOUTIQUE NEUVE", "ACTIF", "7", null);
		CrmTestSupport.sql("UPDATE company SET zipcode = '1000', email = 'contact@neuve.fr/erreur' WHERE company_code = ?", NEW_CODE);
	}

	private CompanyViewActivity open(String code) {
		Intent intent = new Intent(CECTabletApp.getContext(), CompanyViewActivity.class)
				.putExtra(CompanyViewActivity.CUSTOMER_KEY_ID, code);
		// setup() takes the activity through create, start and resume, so the fields are filled by
		// the time the test reads them.
		return Robolectric.buildActivity(CompanyViewActivity.class, intent).setup().get();
	}

	private static Intent next(Activity activity, int menuId) {
		// Fails the test if the menu item is not handled, then returns the intent that the item
		// started.
		assertTrue(CrmTestSupport.clickMenu(activity, menuId));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void sheetMenusStartTheCustomersScreens() {
		CompanyViewActivity activity = open(NEW_CODE);
		assertEquals("BOUTIQUE NEUVE", ((TextView) activity.findViewById(R.id.editName)).getText().toString());
		// The stored '1000' is shown padded to five digits as '01000', and the invalid email is
		// drawn in red.
		assertEquals("01000", ((TextView) activity.findViewById(R.id.editZipcode)).getText().toString());
		assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.editEmail)).getCurrentTextColor());

		Intent edit = next(activity, R.id.menu_customer_edit);
		assertEquals(CompanyEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(NEW_CODE, edit.getStringExtra(CompanyEditActivity.CUSTOMER_KEY_ID));

		Intent history = next(activity, R.id.menu_customer_history);
		assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
		assertEquals(NEW_CODE, history.getStringExtra(HistoryActivity.COMPANY_FILTER));
		// History opens filtered on the customer with the commercial filter on, while actions open
		// with it off.
		assertTrue(history.getBooleanExtra(HistoryActivity.COMMERCIAL_FILTER, false));

		Intent actions = next(activity, R.id.menu_customer_action);
		assertEquals(ActionActivity.class.getName(), actions.getComponent().getClassName());
		assertEquals(NEW_CODE, actions.getStringExtra(ActionActivity.COMPANY_FILTER));
		assertFalse(actions.getBooleanExtra(ActionActivity.COMMERCIAL_FILTER, true));

		Intent visit = next(activity, R.id.menu_customer_start_visit);
		assertEquals(VisitEditActivity.class.getName(), visit.getComponent().getClassName());
		assertEquals(NEW_CODE, visit.getStringExtra(VisitEditActivity.VISIT_COMPANY_ID));
		// Both visit items open VisitEditActivity and differ only in the action type extra: 0 for
		// a visit, 1 for a status.
		assertEquals(0, visit.getIntExtra(VisitEditActivity.VISIT_ACTION_TYPE, -1));
		Intent status = next(activity, R.id.menu_customer_start_status);
		assertEquals(1, status.getIntExtra(VisitEditActivity.VISIT_ACTION_TYPE, -1));

		// The back-order PDF is opened by another application: only the intent is checked.
		Intent pdf = next(activity, R.id.menu_customer_reliquat);
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		// The URL is built as RELIQUATS_ followed by the customer code and a trailing _7, ending
		// in .pdf.
		assertEquals("http://reliquat.example/RELIQUATS_" + NEW_CODE + "_7.pdf", pdf.getDataString());
	}

	@Test
	public void onlyCustomersMadeOnTheTabletAreDeleted() {
		// For C0001 the delete item is not handled, so no confirmation dialog opens.
		assertFalse(CrmTestSupport.clickMenu(open("C0001"), R.id.menu_customer_delete));

		CompanyViewActivity activity = open(NEW_CODE);
		assertTrue(CrmTestSupport.clickMenu(activity, R.id.menu_customer_delete));
		// After the confirmation the row is gone, and the activity returns result 1 and finishes.
		CrmTestSupport.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(0, CrmTestSupport.count("SELECT COUNT(*) FROM company WHERE company_code = ?", NEW_CODE));
		assertEquals(1, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}
}
