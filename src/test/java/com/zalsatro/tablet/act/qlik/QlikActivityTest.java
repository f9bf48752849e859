/*
 * Checks that the analytics screen only forwards to the browser: it starts a view intent on a
 * fixed address and finishes itself at once.
 */
package com.zalsatro.tablet.act.qlik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QlikActivityTest {

	@Test
	public void opensTheAnalyticsAddressInTheBrowser() {
		QlikActivity qlik = Robolectric.setupActivity(QlikActivity.class);

		// Taken straight after setup, so the redirect happens while the screen starts.
		Intent browser = shadowOf(qlik).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://analytics.example"), browser.getData());
		// Back from the browser returns to Home, not to an empty screen.
		assertTrue(qlik.isFinishing());
	}
}
