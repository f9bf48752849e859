package com.zalsatro.tablet.act.qlik;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalsatro.tablet.DGUtil;
import com.flurry.android.FlurryAgent;

public class QlikActivity extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		// Usage is logged only on real devices, so emulator runs are left out of the Flurry
		// counts.
		if (!DGUtil.isEmulator()) FlurryAgent.logEvent("Qlik");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!DGUtil.isEmulator()) FlurryAgent.logEvent("Qlik");
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://analytics.example"));
		startActivity(browserIntent);
		// Nothing to show here: Back from the browser returns to the screen that opened Qlik.
		finish();
	}
}
