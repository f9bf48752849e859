/*
 * Seeds two accounts through the DAL's batch import and starts HomeActivity from the manifest's
 * launcher intent. It then fills in and submits the login dialog that appears. One test checks a
 * successful login, the other a refused password.
 */
package com.zalsatro.tablet.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		Login login = new Login(7);
		login.setLogin("martin");
		login.setName("Paul Martin");
		login.setPassword("secret");
		login.setAccess(1);
		// The upserts write to the batch database, so they sit between BeginBatchImport and
		// EndBatchImport.
		dal.BeginBatchImport();
		dal.upsertLogin(dal.getBatchDatabase(), login);
		// Another user with the same last name gets the same login, with his own password.
		Login other = new Login(3);
		other.setLogin("martin");
		other.setName("Jean Martin");
		other.setPassword("autre");
		// Both accounts now have login "martin": "secret" matches only account 7, and "wrong"
		// matches neither.
		dal.upsertLogin(dal.getBatchDatabase(), other);
		dal.EndBatchImport();
		// The app starts from the launcher entry of its manifest.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Fails early if the manifest's launcher entry stops pointing to HomeActivity.
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
		home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
	}

	private void logIn(String user, String password) {
		// The login dialog is taken to be the latest dialog, so it must be the last one the home
		// screen opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.loginUsernameEditText)).setText(user);
		((EditText) dialog.findViewById(R.id.loginPasswordEditText)).setText(password);
		dialog.findViewById(R.id.loginBtn).performClick();
	}

	@Test
	public void loginShowsGridAndStatusLine() {
		logIn("martin", "secret");

		// Id 7 rather than 3 shows that the password, not the login alone, chose the account.
		assertEquals(7, CECTabletApp.getCurrentLogin().getId());
		assertEquals("Bienvenue Paul Martin", ShadowToast.getTextOfLatestToast());
		assertTrue(((GridView) home.findViewById(R.id.myGrid)).getAdapter().getCount() > 0);
		String status = ((TextView) home.findViewById(R.id.tvStatusBar)).getText().toString();
		// The status text is passed as the failure message, so a mismatch prints what the bar
		// held.
		assertTrue(status, status.contains("Connecté : Paul Martin") && status.contains("Accès : 1"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		logIn("martin", "wrong");

		assertNull(CECTabletApp.getCurrentLogin());
		assertEquals(home.getString(R.string.login_failure), ShadowToast.getTextOfLatestToast());
		// A refusal must leave the login dialog on screen.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
