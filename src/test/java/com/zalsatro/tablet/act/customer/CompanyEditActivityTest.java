/*
 * Exercises the customer edit sheet under Robolectric: creating a customer, editing one, and the
 * checks run on save. Each test logs in and seeds customer C0001 through CrmTestSupport, opens the
 * activity, types into its fields and presses the save menu item. It then reads the saved row back
 * through TabletSocadisSqliteDAL. Some tests also open CustomersListActivity to confirm that the
 * list shows the saved code or name.
 */
package com.zalsatro.tablet.act.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.act.CrmTestSupport;
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.model.CompanyBase;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CompanyEditActivityTest {

	@Before
	public void setUp() {
		CrmTestSupport.logIn();
		CrmTestSupport.company("C0001", "FLEURS DUPONT", "ACTIF", "7", "2");
	}

	private static void type(CompanyEditActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Fills the fields these tests rely on for a save that passes validation. Tests then overwrite
	 * single fields to reach other cases.
	 */
	private static void fillRequired(CompanyEditActivity activity) {
		type(activity, R.id.editName, "Boutique Neuve");
		type(activity, R.id.editInvAddr1, "3 rue des Lilas");
		type(activity, R.id.editZipcode, "69002");
		type(activity, R.id.editVille, "Lyon");
		type(activity, R.id.editSiret, "12345678900012");
		type(activity, R.id.editVAT, "FR12345678900");
		type(activity, R.id.editEmail, "contact@neuve.fr");
		type(activity, R.id.editTelephone, "0478000000");
		type(activity, R.id.editShipmentInfo, "Livrer le matin");
	}

	private static String text(CompanyEditActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void newCustomerIsSavedAndListed() {
		CompanyEditActivity activity = Robolectric.setupActivity(CompanyEditActivity.class);
		// A new sheet proposes its own code starting with NC, and the test later uses that code to
		// look up the saved row.
		String code = text(activity, R.id.editCompanyCode);
		assertTrue(code, code.startsWith("NC"));
		// The commercial code 7 and the country FR are already filled in before anything is typed.
		assertEquals("7", text(activity, R.id.editCommercialCode));
		assertEquals("FR", text(activity, R.id.editCountryCode));

		fillRequired(activity);
		assertTrue(CrmTestSupport.clickMenu(activity, R.id.menu_customer_save));

		Company saved = TabletSocadisSqliteDAL.getInstance().getCompany(code);
		// The name typed as 'Boutique Neuve' is stored upper-cased. The state ACTIF and the
		// language FRA are set without being typed.
		assertEquals("BOUTIQUE NEUVE", saved.getName());
		assertEquals("ACTIF", saved.getState());
		assertEquals("FRA", saved.getLangCode());
		// On save the activity returns result code 1 and starts the view sheet for the same code.
		assertEquals(1, shadowOf(activity).getResultCode());
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(CompanyViewActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(code, view.getStringExtra(CompanyViewActivity.CUSTOMER_KEY_ID));

		CustomersListActivity list = Robolectric.setupActivity(CustomersListActivity.class);
		// The new customer is the first item of the customer list.
		assertEquals(code, ((CompanyBase) list.getListAdapter().getItem(0)).getCode());
	}

	@Test
	public void germanSalesmanGetsGermanDefaults() {
		// logIn returns the logged-in object. Switching its country to DE makes the sheet propose
		// DE and save the language as ENU instead of FRA.
		CrmTestSupport.logIn().setCountryCode("DE");
		CompanyEditActivity activity = Robolectric.setupActivity(CompanyEditActivity.class);
		assertEquals("DE", text(activity, R.id.editCountryCode));
		String code = text(activity, R.id.editCompanyCode);
		fillRequired(activity);
		CrmTestSupport.clickMenu(activity, R.id.menu_customer_save);
		assertEquals("ENU", TabletSocadisSqliteDAL.getInstance().getCompany(code).getLangCode());
	}

	@Test
	public void changesToACustomerAreSaved() {
		Intent intent = new Intent(CECTabletApp.getContext(), CompanyEditActivity.class)
				.putExtra(CompanyEditActivity.CUSTOMER_KEY_ID, "C0001");
		// Opened and left untouched, the sheet closes on Back without asking to save.
		CompanyEditActivity untouched = Robolectric.buildActivity(CompanyEditActivity.class, intent).setup().get();
		// With no field changed, Back finishes the activity at once without showing a dialog.
		untouched.onBackPressed();
		assertTrue(untouched.isFinishing());

		CompanyEditActivity activity = Robolectric.buildActivity(CompanyEditActivity.class, intent).setup().get();
		assertEquals("FLEURS DUPONT", text(activity, R.id.editName));

		fillRequired(activity);
		// fillRequired overwrites the seeded details first, and then the name and IBAN are changed
		// on top.
		type(activity, R.id.editName, "Fleurs Dupont et Fils");
		type(activity, R.id.editBankIBAN, "FR76 3000 6000 0112 3456 7890 189");
		CrmTestSupport.clickMenu(activity, R.id.menu_customer_save);

		Company saved = TabletSocadisSqliteDAL.getInstance().getCompany("C0001");
		assertEquals("FLEURS DUPONT ET FILS", saved.getName());
		// The IBAN is stored without its spaces: 'FR76 3000 ...' becomes
		// 'FR7630006000011234567890189'.
		assertEquals("FR7630006000011234567890189", saved.getBankIBAN());
		CustomersListActivity list = Robolectric.setupActivity(CustomersListActivity.class);
		assertEquals("FLEURS DUPONT ET FILS", ((CompanyBase) list.getListAdapter().getItem(0)).getName());
	}

	@Test
	public void siretMustBeFourteenDigitsAndMissingDetailsAskFirst() {
		CompanyEditActivity activity = Robolectric.setupActivity(CompanyEditActivity.class);
		String code = text(activity, R.id.editCompanyCode);
		fillRequired(activity);
		// '123 456 789' holds nine digits, not fourteen, so save stops on the error alert and no
		// row exists for the code.
		type(activity, R.id.editSiret, "123 456 789");
		CrmTestSupport.clickMenu(activity, R.id.menu_customer_save);
		assertEquals(activity.getString(R.string.alertMsgCustomerError),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, TabletSocadisSqliteDAL.getInstance().getCompany(code));

		// An empty SIRET passes, but then a detail is missing: saved only once confirmed.
		type(activity, R.id.editSiret, "");
		CrmTestSupport.clickMenu(activity, R.id.menu_customer_save);
		// This time save stops on a warning about missing details, and the customer is written
		// only when the warning's positive button is pressed.
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.alertMsgCustomerDetails), shadowOf(warning).getMessage().toString());
		assertEquals(null, TabletSocadisSqliteDAL.getInstance().getCompany(code));
		CrmTestSupport.click(warning.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("BOUTIQUE NEUVE", TabletSocadisSqliteDAL.getInstance().getCompany(code).getName());
	}
}
