/*
 * Edits one prospect on a tablet form, either loaded through the SQLite data layer by the code
 * passed in the intent extras or created with defaults when the intent has no extras. updateUI
 * copies the Prospect into the views and attaches listeners that raise the shared modified flag,
 * and updateCustomer copies the views back into the same Prospect before saveProspect passes it to
 * the data layer. The modified flag sets whether the save menu item is enabled and whether leaving
 * the screen first asks to save. Saving from the menu runs checkCustomer, asks for confirmation
 * when required details are blank, and opens the prospect view screen when the save succeeds.
 */
package com.zalsatro.tablet.act.prospect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.model.Prospect;
import com.zalsatro.tablet.services.PermanentStorageService;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;
import com.flurry.android.FlurryAgent;

import java.util.Date;

public class ProspectEditActivity extends Activity implements
		MenuItem.OnMenuItemClickListener {

	/**
	 * Intent extra key whose string value is the code of the prospect to load; when it is present,
	 * onCreate edits that existing record instead of creating a new one.
	 */
	public static String PROSPECT_KEY_ID = "_CS_PROSP_KEY";

	/**
	 * The single Prospect this screen edits: updateUI reads from it, updateCustomer writes into
	 * it, and saveProspect persists it.
	 */
	Prospect currentProspect;

	private final String LOG_TAG = getClass().getSimpleName();

	/**
	 * Set to true by text and spinner listeners once the user changes a field; it enables the save
	 * menu item and makes closeActivity ask before leaving.
	 */
	boolean modified = false;

	@Override
	protected void onStart() {
		super.onStart();

		// The analytics session opened here is closed in onStop, so the two calls stay paired with
		// the activity's visible lifetime.
		FlurryAgent.onStartSession(this, CECTabletApp.getFlurryKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prospect_edit);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// GetData from calling activity
		Bundle b = getIntent().getExtras();

		// Only a null extras bundle creates a new prospect; a bundle without PROSPECT_KEY_ID takes
		// neither branch, so no prospect is loaded or created.
		if (b != null) {
			// Existing prospect
			if (b.containsKey(PROSPECT_KEY_ID)) {
				String key = b.getString(PROSPECT_KEY_ID);
				Log.i(LOG_TAG, "existing company with id=" + key);
				// If the lookup fails, fetchProspect calls finish(), but onCreate still carries on
				// to display and updateUI with the empty prospect it returns.
				currentProspect = fetchProspect(key);
				currentProspect.display();
				updateUI();
			}
		} else {
			// New prospect
			Date now = new Date();
			// Builds a temporary code from the current epoch milliseconds, for example
			// "NP1700000000000", so two prospects created in the same millisecond would get the
			// same code.
			String code = "NP" + now.getTime();
			Login login = CECTabletApp.getCurrentLogin();
			currentProspect = new Prospect(code);
			// The login id is cast to int before being turned into text, so a long id above the
			// int range wraps around.
			currentProspect.setCommercialCode(Integer.toString((int) login
					.getId()));
			currentProspect.setState("ACTIF");
			currentProspect.setCountryCode("FR");

			// Default origin taken from the order situation setting
			PermanentStorageService pm = new PermanentStorageService();
			// The stored setting is used as an index into settings_order_situation, so it must
			// fall within that array's bounds or the lookup throws.
			int orderSituation = pm.GetIntValue("_OrderSituation");
			String[] situArray = getResources().getStringArray(
					R.array.settings_order_situation);
			String situation = situArray[orderSituation];
			currentProspect.setOrigin(situation);

			modified = true;
			updateUI();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case android.R.id.home:
			closeActivity();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	private void closeActivity() {
		if (modified) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.alertTitleConfirm))
					.setMessage(getString(R.string.save_confirmation))
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									updateCustomer();
									boolean result = saveProspect();

									setResult(result ? RESULT_FIRST_USER : RESULT_CANCELED);
									finish();
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									goUp();
								}
							}).show();
		} else {
			goUp();
		}
	}

	private void goUp() {
		ProspectEditActivity.this.finish();
	}

	/**
	 * Update the fields from the current Prospect data.
	 */
	private void updateUI() {
		// Clears the flag before any view is filled; setText runs before each
		// addTextChangedListener call, so filling the views never marks the record as changed.
		modified = false;

		// Create a text change listener to the modified flag to be driven by
		// the user changes.
		TextWatcher tw = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				modified = true;
				// Rebuilds the action bar menu so that onCreateOptionsMenu enables the save item
				// from the new flag value.
				invalidateOptionsMenu();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		};

		EditText edit = null;
		TextView tv = null;

		edit = (EditText) findViewById(R.id.editName);
		edit.setText(currentProspect.getName());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editName2);
		edit.setText(currentProspect.getName2());
		edit.addTextChangedListener(tw);

		// Edit Simple Text View
		tv = (TextView) findViewById(R.id.editCompanyCode);
		tv.setText(currentProspect.getCode());

		tv = (TextView) findViewById(R.id.editContact);
		tv.setText(currentProspect.getContact());

		edit = (EditText) findViewById(R.id.editEmail);
		edit.setText(currentProspect.getEmail());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editZipcode);
		// If french left pad  with 0's
		String zip;
		// The country code is compared case-sensitively, so only exactly "FR" triggers the
		// five-character zero padding; a null zip code is shown unchanged.
		if (currentProspect.getCountryCode() != null
				&& currentProspect.getCountryCode().equals("FR")) {
			if (currentProspect.getZipCode() != null) {
				zip = DGUtil.leftPad(currentProspect.getZipCode(), 5, '0');
			} else {
				zip = currentProspect.getZipCode();
			}
		} else {
			zip = currentProspect.getZipCode();
		}
		edit.setText(zip);
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editCommercialCode);
		edit.setText(currentProspect.getCommercialCode());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editCountryCode);
		edit.setText(currentProspect.getCountryCode());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editTelephone);
		edit.setText(currentProspect.getTelephone());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editVille);
		edit.setText(currentProspect.getCity());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editInvAddr1);
		edit.setText(currentProspect.getInvoiceAddress1());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editInvAddr2);
		edit.setText(currentProspect.getInvoiceAddress2());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editHomePage);
		edit.setText(currentProspect.getHomePage());
		edit.addTextChangedListener(tw);

		// Personal data
		edit = (EditText) findViewById(R.id.editFirstName);
		edit.setText(currentProspect.getFirstName());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editLastName);
		edit.setText(currentProspect.getLastName());
		edit.addTextChangedListener(tw);

		// Each spinner below keeps its initially chosen index in its tag, and its listener ignores
		// a selection event for that same position. This stops the callback the spinner fires
		// after setSelection from counting as a user change: with the job title at index 2, the
		// first callback for 2 returns early, while picking 4 sets modified.
		Spinner sp = (Spinner) findViewById(R.id.spinnerJobTitle);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (Integer.valueOf(position).equals(parent.getTag())) return;
				modified = true;
				invalidateOptionsMenu();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The tag and selection default to 0 before the loop, so a job title that is null or not
		// found in prospect_fonction shows the first entry.
		int i = 0;
		sp.setTag(i);
		sp.setSelection(i);
		for (String s : getResources().getStringArray(R.array.prospect_fonction)) {
			if (s.equals(currentProspect.getJobTitle())) {
				sp.setTag(i);
				sp.setSelection(i);
				break;
			}
			i++;
		}

		sp = (Spinner) findViewById(R.id.spinnerSalutation);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (Integer.valueOf(position).equals(parent.getTag())) return;
				modified = true;
				invalidateOptionsMenu();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		i = 0;
		sp.setTag(i);
		sp.setSelection(i);
		for (String s : getResources().getStringArray(
				R.array.prospect_salutations)) {
			// The DAL saves the salutation upper-cased, so "MME" selects "Mme".
			if (s.equalsIgnoreCase(currentProspect.getSalutation())) {
				sp.setTag(i);
				sp.setSelection(i);
				break;
			}
			i++;
		}

		edit = (EditText) findViewById(R.id.editCellular);
		edit.setText(currentProspect.getCellular());
		edit.addTextChangedListener(tw);

		CheckBox cbedit = (CheckBox) findViewById(R.id.cbSalesWeb);
		// Only the text "true", in any letter case, ticks the box; null or any other value leaves
		// it unticked. The checkbox has no listener, so toggling it alone does not set modified.
		cbedit.setChecked(Boolean.parseBoolean(currentProspect
				.getSalesOnTheWeb()));

		// Status simple text view
		tv = (TextView) findViewById(R.id.tvState);
		// The state is shown read-only, and updateCustomer never writes it back, so it keeps the
		// value loaded or set in onCreate.
		tv.setText(currentProspect.getState());

		edit = (EditText) findViewById(R.id.editComment);
		edit.setText(currentProspect.getComment());
		edit.addTextChangedListener(tw);

		sp = (Spinner) findViewById(R.id.spinnerLangCode);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (Integer.valueOf(position).equals(parent.getTag())) return;
				modified = true;
				invalidateOptionsMenu();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		i = 0;
		sp.setTag(i);
		sp.setSelection(i);
		for (String s : getResources().getStringArray(
				R.array.customer_lang_code)) {
			if (s.equals(currentProspect.getLangCode())) {
				sp.setTag(i);
				sp.setSelection(i);
				break;
			}
			i++;
		}

		sp = (Spinner) findViewById(R.id.spinnerProspectState);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (Integer.valueOf(position).equals(parent.getTag())) return;
				modified = true;
				invalidateOptionsMenu();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		i = 0;
		sp.setTag(i);
		sp.setSelection(i);
		for (String s : getResources().getStringArray(R.array.prospect_state)) {
			// Matches the displayed temperature text against prospect_state; updateCustomer saves
			// both this text and its position.
			if (s.equals(currentProspect.getTemperature())) {
				sp.setTag(i);
				sp.setSelection(i);
				break;
			}
			i++;
		}

		sp = (Spinner) findViewById(R.id.spinnerProspectPotential);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (Integer.valueOf(position).equals(parent.getTag())) return;
				modified = true;
				invalidateOptionsMenu();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		i = 0;
		sp.setTag(i);
		sp.setSelection(i);
		for (String s : getResources().getStringArray(
				R.array.prospect_potential)) {
			if (s.equals(currentProspect.getPotential())) {
				sp.setTag(i);
				sp.setSelection(i);
				break;
			}
			i++;
		}

		edit = (EditText) findViewById(R.id.editOrigin);
		edit.setText(currentProspect.getOrigin());
		edit.addTextChangedListener(tw);

		sp = (Spinner) findViewById(R.id.spinnerReference);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (Integer.valueOf(position).equals(parent.getTag())) return;
				modified = true;
				invalidateOptionsMenu();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		i = 0;
		sp.setTag(i);
		sp.setSelection(i);
		// The reference is matched against customer_stat1, and updateCustomer maps the chosen
		// position back through the same array.
		String[] stringArray = getResources().getStringArray(
				R.array.customer_stat1);
		for (String s : stringArray) {
			if (s.equals(currentProspect.getReference())) {
				sp.setTag(i);
				sp.setSelection(i);
				break;
			}
			i++;
		}

	}

	/**
	 * Copies every editable view back into currentProspect; the code and contact text views and
	 * the state are not read back. Spinner positions are turned back into strings through the same
	 * resource arrays updateUI searched, so each spinner's order must match its array.
	 */
	private void updateCustomer() {
		EditText edit = null;
		Spinner sp = null;
		int sel = 0;
		String tmp = null;
		CheckBox cbedit = null;

		edit = (EditText) findViewById(R.id.editName);
		currentProspect.setName(edit.getText().toString());

		// Name2
		edit = (EditText) findViewById(R.id.editName2);
		currentProspect.setName2(edit.getText().toString());

		// Email
		edit = (EditText) findViewById(R.id.editEmail);
		currentProspect.setEmail(edit.getText().toString());

		// ZipCode
		edit = (EditText) findViewById(R.id.editZipcode);
		// Stores the zip code as displayed, so a French code padded by updateUI is saved in its
		// padded form.
		currentProspect.setZipCode(edit.getText().toString());

		// Commercial code
		edit = (EditText) findViewById(R.id.editCommercialCode);
		currentProspect.setCommercialCode(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editCountryCode);
		currentProspect.setCountryCode(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editTelephone);
		currentProspect.setTelephone(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editVille);
		currentProspect.setCity(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editInvAddr1);
		currentProspect.setInvoiceAddress1(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editInvAddr2);
		currentProspect.setInvoiceAddress2(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editHomePage);
		currentProspect.setHomePage(edit.getText().toString());

		// First name
		edit = (EditText) findViewById(R.id.editFirstName);
		currentProspect.setFirstName(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editLastName);
		currentProspect.setLastName(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editCellular);
		currentProspect.setCellular(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editOrigin);
		currentProspect.setOrigin(edit.getText().toString());

		sp = (Spinner) findViewById(R.id.spinnerSalutation);
		sel = sp.getSelectedItemPosition();
		String[] array = getResources()
				.getStringArray(R.array.prospect_salutations);
		tmp = array[sel];
		currentProspect.setSalutation(tmp);

		sp = (Spinner) findViewById(R.id.spinnerJobTitle);
		sel = sp.getSelectedItemPosition();
		tmp = getResources().getStringArray(R.array.prospect_fonction)[sel];
		currentProspect.setJobTitle(tmp);

		sp = (Spinner) findViewById(R.id.spinnerReference);
		sel = sp.getSelectedItemPosition();
		tmp = getResources().getStringArray(R.array.customer_stat1)[sel];
		currentProspect.setReference(tmp);

		cbedit = (CheckBox) findViewById(R.id.cbSalesWeb);
		currentProspect.setSalesOnTheWeb(Boolean.toString(cbedit.isChecked()));

		edit = (EditText) findViewById(R.id.editComment);
		currentProspect.setComment(edit.getText().toString());

		sp = (Spinner) findViewById(R.id.spinnerLangCode);
		sel = sp.getSelectedItemPosition();
		tmp = getResources().getStringArray(R.array.customer_lang_code)[sel];
		currentProspect.setLangCode(tmp);

		sp = (Spinner) findViewById(R.id.spinnerProspectState);
		sel = sp.getSelectedItemPosition();
		// For state and potential, both the selected index and the selected item's text are stored
		// on the prospect.
		currentProspect.setProspectState(sel);
		currentProspect.setTemperature(sp.getSelectedItem().toString());

		sp = (Spinner) findViewById(R.id.spinnerProspectPotential);
		sel = sp.getSelectedItemPosition();
		currentProspect.setProspectPotential(sel);
		currentProspect.setPotential(sp.getSelectedItem().toString());
	}

	/**
	 * Loads a prospect by code through the data layer singleton; when no record is found it
	 * returns a new prospect with an empty code instead of null.
	 */
	private Prospect fetchProspect(String code) {
		try {
			TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
			Prospect c = dal.getProspect(code);

			if (c == null)
				c = new Prospect("");

			return c;
		} catch (Exception ex) {
			// On failure the activity is finished with RESULT_CANCELED, yet an empty prospect is
			// still returned so the caller never gets null.
			Log.e(LOG_TAG, "fetch " + ex.getMessage());
			setResult(RESULT_CANCELED);
			finish();
			return new Prospect("");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.prospect_edit, menu);

		// Items are looked up by position, so the order in the prospect_edit menu resource must
		// stay save first and cancel second.
		MenuItem item = menu.getItem(0); // save
		item.setOnMenuItemClickListener(this);
		// The save item is enabled only while modified is true; the listeners call
		// invalidateOptionsMenu so this runs again after each change.
		item.setEnabled(modified);

		item = menu.getItem(1); // cancel
		item.setOnMenuItemClickListener(this);

		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// A save click while modified is false does nothing and still returns true.
		if (item.getItemId() == R.id.menu_customer_save) {
			if (modified) {
				// Save the prospect if modified
				updateCustomer();

				// Controller .. Analyze and save the data
				boolean customerValid = checkCustomer(currentProspect);
				// Incomplete details do not block saving: choosing yes saves anyway, and choosing
				// no only closes the dialog and keeps the screen open.
				if (!customerValid) {
					// Ask for confirmation when required details are missing
					new AlertDialog.Builder(this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.alertTitleConfirm))
							.setMessage(
									getString(R.string.alertMsgCustomerDetails))
							.setPositiveButton(getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											boolean result = saveProspect();

											// A failed save here leaves the activity open with no
											// result set, so the user can retry.
											if (result) {
												// let's view the prospect
												// details
												Intent t = new Intent(
														ProspectEditActivity.this,
														ProspectViewActivity.class);
												t.putExtra(
														ProspectViewActivity.PROSPECT_KEY_ID,
														currentProspect
																.getCode());
												startActivity(t);
												setResult(RESULT_FIRST_USER);
												ProspectEditActivity.this
														.finish();
											}
										}
									})
							.setNegativeButton(getString(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				} else {
					// Good prospect details
					boolean result = saveProspect();

					// On this path the activity finishes whether or not the save worked, reporting
					// RESULT_FIRST_USER on success and RESULT_CANCELED on failure.
					if (result) {
						// let's view the prospect details
						Intent t = new Intent(this, ProspectViewActivity.class);
						t.putExtra(ProspectViewActivity.PROSPECT_KEY_ID,
								currentProspect.getCode());
						startActivity(t);
					}

					setResult(result ? RESULT_FIRST_USER : RESULT_CANCELED);
					finish();
				}

			}
		}

		// Customer cancel is the same as closeActivity
		if (item.getItemId() == R.id.menu_customer_cancel) {
			closeActivity();
		}

		// Returning true consumes the click, so the action bar home button is still handled
		// separately in onOptionsItemSelected.
		return true;
	}

	// checks and saves
	private boolean checkCustomer(Prospect prospect) {
		// Uses &= rather than an early return, so all six checks run and the result is true only
		// if name, first invoice address, zip code, city, email and telephone each hold non-blank
		// text.
		boolean customerOk = true;

		customerOk &= stringHasValue(currentProspect.getName());
		customerOk &= stringHasValue(currentProspect.getInvoiceAddress1());
		customerOk &= stringHasValue(currentProspect.getZipCode());
		customerOk &= stringHasValue(currentProspect.getCity());
		customerOk &= stringHasValue(currentProspect.getEmail());
		customerOk &= stringHasValue(currentProspect.getTelephone());

		return customerOk;
	}

	private static boolean stringHasValue(String s) {
		// Null, empty and whitespace-only strings all count as missing; for example "   " trims to
		// length 0 and returns false.
		return (s != null && s.length() > 0 && s.trim().length() > 0);
	}

	private boolean saveProspect() {
		try {
			TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
			// Returns the data layer's own success flag; any exception is logged and reported as
			// false, so callers only ever see a boolean.
			return dal.updateProspect(currentProspect);
		
		} catch (Exception ex) {
			Log.e("saveCustomer", "Exception " + ex.getMessage());
		}

		return false;
	}

}
