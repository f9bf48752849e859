/*
 * Lets the user edit an existing company or fill in a new one, and writes it to the local SQLite
 * store through TabletSocadisSqliteDAL. onCreate loads or builds the Company held in c, and
 * updateUI copies it into the form while attaching listeners that set the shared modified flag.
 * The save menu item is enabled only while modified is true. Saving runs updateCustomer to copy
 * the form back into c, checks the SIRET (which blocks) and the required fields (which only warn),
 * then calls saveCustomer. Leaving with unsaved changes asks whether to save first.
 */
package com.zalsatro.tablet.act.customer;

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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;
import com.flurry.android.FlurryAgent;

import java.util.Date;
import java.util.regex.Pattern;

public class CompanyEditActivity extends Activity implements MenuItem.OnMenuItemClickListener {

	/**
	 * Intent extra key whose value is the code of the company to edit; when present, the company
	 * is read from the database instead of being created.
	 */
	public static String CUSTOMER_KEY_ID = "_CS_CUST_KEY";
	/**
	 * Set by the text watchers and spinner listeners; read by onCreateOptionsMenu to enable the
	 * save item, and by closeActivity and onMenuItemClick to decide whether there is anything to
	 * save.
	 */
	boolean modified = false;
	/**
	 * The company being edited, shared by every method; updateUI reads from it and updateCustomer
	 * writes the form back into it.
	 */
	Company c;
	
	private static String LOG_TAG = "CompanyEditActivity";

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop so that each visible period of the activity counts as
		// one analytics session.
		FlurryAgent.onStartSession(this, CECTabletApp.getFlurryKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_edit);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle b = getIntent().getExtras();

		// A new company is built only when the intent carries no extras at all; an existing one is
		// loaded only when the extras hold CUSTOMER_KEY_ID.
		if (b != null) {
			if (b.containsKey(CUSTOMER_KEY_ID)) {
				String key = b.getString(CUSTOMER_KEY_ID);
				Log.i(LOG_TAG, "existing company with id=" + key);
				// fetchCompany never returns null, so updateUI can read c right away.
				c = fetchCompany(key);
				updateUI();
			}
		} else {
			Date now = new Date();
			// The provisional code is "NC" followed by the current time in epoch milliseconds,
			// which keeps codes made on this tablet apart from each other.
			String code = "NC" + now.getTime();
			Login login = CECTabletApp.getCurrentLogin();
			c = new Company(code);
			// The login id is cast to int before being turned into text, so an id of 42 becomes
			// "42" with no decimal part.
			c.setCommercialCode(Integer.toString((int)login.getId()));
			c.setState("ACTIF");
			c.setCountryCode("FR");
			// German logins replace the default "FR" country with "DE" and set the language code
			// to "ENU"; everyone else keeps "FR" and no language code.
			if(CECTabletApp.isCurrentLoginGerman()){
				c.setCountryCode("DE");
				c.setLangCode("ENU");
			}
			modified = true;
			updateUI();
		}
		//initially hide delivery rows
		setVisibilityDeliveryRows(View.GONE);

		CheckBox cb = (CheckBox) findViewById(R.id.checkBox_display_delivery_address);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				//Show
				if ( isChecked ){
					setVisibilityDeliveryRows(View.VISIBLE);
				}		
				//Hide
				else
				{
					setVisibilityDeliveryRows(View.GONE);
				}
			}
		});
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		switch (item.getItemId()) {
		case android.R.id.home:
			closeActivity();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}
	
	@Override
	public void onBackPressed() {
		closeActivity();
	}

	/**
	 * Shared exit path for Up, Back and the Cancel menu item. With no pending edits it finishes at
	 * once and sets no result code.
	 */
	private void closeActivity() {
		if(modified) {
			(new AlertDialog.Builder(this))
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(getString(R.string.alertTitleConfirm))
			.setMessage(getString(R.string.save_confirmation))
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				// Saving here skips the SIRET and warning checks. The result is RESULT_FIRST_USER on
				// success and RESULT_CANCELED on failure, and the activity finishes in both cases.
				public void onClick(DialogInterface dialog, int which) {
					updateCustomer();
					int result = saveCustomer()?RESULT_FIRST_USER:RESULT_CANCELED;
					setResult(result);
					finish();
				}
			})
			.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				    // Discards the edits: finish is called without setResult, so the caller gets
				    // the default result.
				    goUp();
				}
			})
			.show();
		} else {
			goUp();
		}
	}

	private void goUp() {
		this.finish();
	}

	/**
	 * Fills every form control from c. It clears modified before attaching any watcher, and each
	 * setText runs before its addTextChangedListener, so loading values does not count as an edit.
	 */
	private void updateUI() {
		modified = false;
		// One watcher instance is shared by all editable fields. Any change marks the form
		// modified and invalidates the options menu, so onCreateOptionsMenu runs again and enables
		// the save item.
		TextWatcher tw = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				modified = true;
				invalidateOptionsMenu();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		};
		EditText edit;
		TextView tv;

		edit = (EditText) findViewById(R.id.editName);
		edit.setText(c.getName());
		edit.addTextChangedListener(tw);
		
		edit = (EditText) findViewById(R.id.editName2);
		edit.setText(c.getName2());
		edit.addTextChangedListener(tw);

		// The company code is shown read-only and, like the other TextViews here, is not copied
		// back by updateCustomer.
		tv = (TextView) findViewById(R.id.editCompanyCode);
		tv.setText(c.getCode());

		edit = (EditText) findViewById(R.id.editFax);
		edit.setText(c.getFax());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editSiret);
		edit.setText(c.getSiret());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editEmail);
		edit.setText(c.getEmail());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editZipcode);
		String zip;
		// The zip code is padded to five characters with '0' only for France and only when it is
		// not null; other countries show the stored text unchanged.
		if(c.getCountryCode() != null && c.getCountryCode().equals("FR") && c.getZipCode() != null) {
			zip = DGUtil.leftPad(c.getZipCode(), 5, '0');
		} else {
			zip = c.getZipCode();
		}
		edit.setText(zip);
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editCommercialCode);
		edit.setText(c.getCommercialCode());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editApe);
		edit.setText(c.getCustomerApe());
		edit.addTextChangedListener(tw);
		
		edit = (EditText) findViewById(R.id.editCountryCode);
		edit.setText(c.getCountryCode());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editTelephone);
		edit.setText(c.getTelephone());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editContact);
		edit.setText(c.getContact());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editVille);
		edit.setText(c.getCity());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editInvAddr1);
		edit.setText(c.getInvoiceAddress1());
		edit.addTextChangedListener(tw);
		
		edit = (EditText) findViewById(R.id.editInvAddr2);
		edit.setText(c.getInvoiceAddress2());
		edit.addTextChangedListener(tw);
		
		edit = (EditText) findViewById(R.id.editDelAddr1);
		edit.setText(c.getDeliveryAddress1());
		edit.addTextChangedListener(tw);
		
		edit = (EditText) findViewById(R.id.editDelAddr2);
		edit.setText(c.getDeliveryAddress2());
		edit.addTextChangedListener(tw);
		
		edit = (EditText) findViewById(R.id.editShipmentInfo);
		edit.setText(c.getShipmentInfo());
		edit.addTextChangedListener(tw);
		
		edit = (EditText) findViewById(R.id.editDeliveryContact);
		edit.setText(c.getDeliveryContact());
		edit.addTextChangedListener(tw);
		
		edit = (EditText) findViewById(R.id.editDeliveryZip);
		edit.setText(c.getDeliveryZip());
		edit.addTextChangedListener(tw);
		
		edit = (EditText) findViewById(R.id.editDeliveryCity);
		edit.setText(c.getDeliveryCity());
		edit.addTextChangedListener(tw);
		
		edit = (EditText) findViewById(R.id.editDeliveryEmail);
		edit.setText(c.getDeliveryEmail());
		edit.addTextChangedListener(tw);
		
		
		edit = (EditText) findViewById(R.id.editDeliveryFax);
		edit.setText(c.getDeliveryFax());
		edit.addTextChangedListener(tw);
		
		edit = (EditText) findViewById(R.id.editDeliveryTelephone);
		edit.setText(c.getDeliveryTelephone());
		edit.addTextChangedListener(tw);
		
		edit = (EditText) findViewById(R.id.editDeliveryCountry);
		edit.setText(c.getDeliveryCountry());
		edit.addTextChangedListener(tw);
		
		edit = (EditText) findViewById(R.id.editDeliveryName);
		edit.setText(c.getDeliveryName());
		edit.addTextChangedListener(tw);
		
		edit = (EditText) findViewById(R.id.editDeliveryName2);
		edit.setText(c.getDeliveryName2());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editBankName);
		edit.setText(c.getBankName());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editBankSWIFT);
		edit.setText(c.getBankSWIFT());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editBankIBAN);
		edit.setText(c.getBankIBAN());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editBankCountryCode);
		edit.setText(c.getBankCountryRegionCode());
		edit.addTextChangedListener(tw);
		
		edit = (EditText) findViewById(R.id.editVAT);
		edit.setText(c.getVATRegistrationNo());
		edit.addTextChangedListener(tw);

		edit = (EditText) findViewById(R.id.editHomePage);
		edit.setText(c.getHomePage());
		edit.addTextChangedListener(tw);
		
		// Primary contact, state, accounting, payment method and invoice discount group are
		// display-only here.
		tv = (TextView) findViewById(R.id.tvPrimaryContact);
		tv.setText(c.getPrimaryContactNo());
		
		CheckBox cbedit = (CheckBox) findViewById(R.id.cbSalesWeb);
		// Boolean.parseBoolean turns any stored text other than "true" (ignoring case), including
		// null, into unchecked. No listener is attached, so ticking the box alone does not enable
		// save.
		cbedit.setChecked(Boolean.parseBoolean(c.getSalesOnTheWeb()));
		
		tv = (TextView) findViewById(R.id.tvState);
		tv.setText(c.getState());
		
		edit = (EditText) findViewById(R.id.editTradeRegister);
		edit.setText(c.getTradeRegister());
		edit.addTextChangedListener(tw);
		
		tv = (TextView) findViewById(R.id.tvCompta);
		tv.setText(c.getCompta());

		edit = (EditText) findViewById(R.id.editComment);
		edit.setText(c.getComment());
		edit.addTextChangedListener(tw);
		
		tv = (TextView) findViewById(R.id.tvPaymentMethod);
		tv.setText(c.getPaymentMethodCode());
		
		tv = (TextView) findViewById(R.id.tvInvoiceDiscGroup);
		tv.setText(c.getInvoiceDiscCode());
		
		Spinner sp = (Spinner) findViewById(R.id.spinnerFamily);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// The spinner tag holds the index set in code below. A selection event matching
				// that index is the echo of setSelection and is ignored, so only a choice made by
				// the user marks the form modified.
				if (Integer.valueOf(arg2).equals(arg0.getTag())) return;
				modified = true;
				invalidateOptionsMenu();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		// The index starts at 0 and stays there if the company's code is missing from the array or
		// is null. For example, a family equal to the third array entry gives index 2 for both the
		// tag and the selection.
		int i = 0;
		sp.setTag(i);
		sp.setSelection(i);
		// The spinner positions are assumed to follow the same order as this code array, because
		// updateCustomer maps the selected position back through the same array.
		for(String s : getResources().getStringArray(R.array.customer_stat1_code)) {
			if(s.equals(c.getFamily())) {
				sp.setTag(i);
				sp.setSelection(i);
				break;
			}
			i++;
		}
		
		sp = (Spinner) findViewById(R.id.spinnerLangCode);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				if (Integer.valueOf(arg2).equals(arg0.getTag())) return;
				modified = true;
				invalidateOptionsMenu();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		i = 0;
		sp.setTag(i);
		sp.setSelection(i);
		for(String s : getResources().getStringArray(R.array.customer_lang_code)) {
			if(s.equals(c.getLangCode())) {
				sp.setTag(i);
				sp.setSelection(i);
				break;
			}
			i++;
		}
		
		sp = (Spinner) findViewById(R.id.spinnerLegalForm);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				if (Integer.valueOf(arg2).equals(arg0.getTag())) return;
				modified = true;
				invalidateOptionsMenu();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		i = 0;
		sp.setTag(i);
		sp.setSelection(i);
		for(String s : getResources().getStringArray(R.array.customer_legal_form_code)) {
			if(s.equals(c.getLegalForm())) {
				sp.setTag(i);
				sp.setSelection(i);
				break;
			}
			i++;
		}
	}

	/**
	 * Copies every editable field back into c. It must run before checkWarningCustomer and
	 * saveCustomer, which read c and not the form. Read-only fields keep the values they had when
	 * loaded.
	 */
	private void updateCustomer() {
		EditText edit;
		edit = (EditText) findViewById(R.id.editName);
		c.setName(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editName2);
		c.setName2(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editFax);
		c.setFax(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editSiret);
		c.setSiret(edit.getText().toString());
		
		edit = (EditText) findViewById(R.id.editEmail);
		c.setEmail(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editZipcode);
		c.setZipCode(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editCommercialCode);
		c.setCommercialCode(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editApe);
		c.setCustomerApe(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editCountryCode);
		c.setCountryCode(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editTelephone);
		c.setTelephone(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editContact);
		c.setContact(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editVille);
		c.setCity(edit.getText().toString());
		
		edit = (EditText) findViewById(R.id.editInvAddr1);
		c.setInvoiceAddress1(edit.getText().toString());
		
		edit = (EditText) findViewById(R.id.editInvAddr2);
		c.setInvoiceAddress2(edit.getText().toString());
		
		edit = (EditText) findViewById(R.id.editDelAddr1);
		c.setDeliveryAddress1(edit.getText().toString());
		
		edit = (EditText) findViewById(R.id.editDelAddr2);
		c.setDeliveryAddress2(edit.getText().toString());
		
		// On limite la longueur de la saisie à 99 caractères
		String shipmentInfo = ((EditText) findViewById(R.id.editShipmentInfo)).getText().toString();
		// Shipment info is cut to its first 99 characters, so a 120-character entry is stored as
		// characters 0 to 98.
		if (shipmentInfo != null
				&& shipmentInfo.length() > 99) {
			shipmentInfo = shipmentInfo.substring(0, 99);
		}
		c.setShipmentInfo(shipmentInfo);
		
		edit = (EditText) findViewById(R.id.editDeliveryContact);
		c.setDeliveryContact(edit.getText().toString());
		
		edit = (EditText) findViewById(R.id.editDeliveryZip);
		c.setDeliveryZip(edit.getText().toString());
		
		edit = (EditText) findViewById(R.id.editDeliveryCity);
		c.setDeliveryCity(edit.getText().toString());
		
		edit = (EditText) findViewById(R.id.editDeliveryEmail);
		c.setDeliveryEmail(edit.getText().toString());
		
		edit = (EditText) findViewById(R.id.editDeliveryFax);
		c.setDeliveryFax(edit.getText().toString());
		
		edit = (EditText) findViewById(R.id.editDeliveryTelephone);
		c.setDeliveryTelephone(edit.getText().toString());
		
		edit = (EditText) findViewById(R.id.editDeliveryCountry);
		c.setDeliveryCountry(edit.getText().toString());
		
		edit = (EditText) findViewById(R.id.editDeliveryName);
		c.setDeliveryName(edit.getText().toString());
		
		edit = (EditText) findViewById(R.id.editDeliveryName2);
		c.setDeliveryName2(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editBankName);
		c.setBankName(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editBankSWIFT);
		c.setBankSWIFT(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editBankIBAN);
		//on supprime les espaces dans l'IBAN
		c.setBankIBAN(edit.getText().toString().replace(" ", ""));

		edit = (EditText) findViewById(R.id.editBankCountryCode);
		c.setBankCountryRegionCode(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editVAT);
		c.setVATRegistrationNo(edit.getText().toString());

		edit = (EditText) findViewById(R.id.editHomePage);
		c.setHomePage(edit.getText().toString());
		
		CheckBox cbedit = (CheckBox) findViewById(R.id.cbSalesWeb);
		// Stored as the text "true" or "false", which is the form updateUI parses back.
		c.setSalesOnTheWeb(Boolean.toString(cbedit.isChecked()));
		
		edit = (EditText) findViewById(R.id.editTradeRegister);
		c.setTradeRegister(edit.getText().toString());
		
		edit = (EditText) findViewById(R.id.editComment);
		c.setComment(edit.getText().toString());
		
		Spinner sp = (Spinner) findViewById(R.id.spinnerFamily);
		// The position indexes the resource code array directly, so the spinner entries and the
		// array must have the same length and order.
		int sel = sp.getSelectedItemPosition();
		String[] array = getResources().getStringArray(R.array.customer_stat1_code);
		String tmp = array[sel];
		c.setFamily(tmp);
		
		sp = (Spinner) findViewById(R.id.spinnerLangCode);
		sel = sp.getSelectedItemPosition();
		tmp = getResources().getStringArray(R.array.customer_lang_code)[sel];
		c.setLangCode(tmp);
		
		sp = (Spinner) findViewById(R.id.spinnerLegalForm);
		sel = sp.getSelectedItemPosition();
		tmp = getResources().getStringArray(R.array.customer_legal_form_code)[sel];
		c.setLegalForm(tmp);
	}
	
	/**
	 * @param v View.VISIBLE or View.GONE
	 */
	public void setVisibilityDeliveryRows(int v) {
		TableRow row = (TableRow) findViewById(R.id.rowDelivery1);
		row.setVisibility(v);
		row = (TableRow) findViewById(R.id.rowDelivery2);
		row.setVisibility(v);
		row = (TableRow) findViewById(R.id.rowDelivery3);
		row.setVisibility(v);
		row = (TableRow) findViewById(R.id.rowDelivery4);
		row.setVisibility(v);
		row = (TableRow) findViewById(R.id.rowDelivery5);
		row.setVisibility(v);
		row = (TableRow) findViewById(R.id.rowDelivery6);
		row.setVisibility(v);
		row = (TableRow) findViewById(R.id.rowDelivery7);
		row.setVisibility(v);
		row = (TableRow) findViewById(R.id.rowDelivery8);
		row.setVisibility(v);
		row = (TableRow) findViewById(R.id.rowDelivery9);
		row.setVisibility(v);
		row = (TableRow) findViewById(R.id.rowDelivery10);
		row.setVisibility(v);
	}

	/**
	 * Never returns null: a missing company or any exception from the DAL gives an empty Company
	 * with code "", and the exception is only logged.
	 */
	private Company fetchCompany(String code) {
		try {
			TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
			Company c = dal.getCompany(code);
			if(c==null) {
				c = new Company("");
			}
			return c;
		} catch (Exception ex) {
			Log.e(LOG_TAG, "fetch "+ex.getMessage());
			return new Company("");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.customer_edit, menu);

		// Menu items are taken by position, so the customer_edit menu must keep save first and
		// cancel second. Only the first item is enabled or disabled according to modified.
		MenuItem item = menu.getItem(0);
		item.setOnMenuItemClickListener(this);
		item.setEnabled(modified);
		item = menu.getItem(1);
		item.setOnMenuItemClickListener(this);

		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Requires modified as well as the save id, so a save click does nothing after
		// invalidation has not yet disabled the item.
		if (item.getItemId() == R.id.menu_customer_save && modified) {
			// The SIRET check reads the field directly because it runs before updateCustomer has
			// copied the form into c. A failing SIRET shows the error dialog and leaves both c and
			// the form unchanged.
			if(!checkErrorCustomer()){
				showDialogAlertErrorFields();
			}else{
				updateCustomer();
				// Missing recommended fields do not block the save; the warning dialog lets the
				// user save anyway or return to editing.
				if(!checkWarningCustomer(c)) {
					showDialogAlertWarningFields();
				} else {
					int result = saveCustomer()?RESULT_FIRST_USER:RESULT_CANCELED;
					// RESULT_FIRST_USER is 1 and RESULT_CANCELED is 0, so the view screen for the
					// saved code opens only when the DAL reports success. The activity finishes
					// either way.
					if (result > 0) {
						Intent t = new Intent(this, CompanyViewActivity.class);
						t.putExtra(CompanyViewActivity.CUSTOMER_KEY_ID, c.getCode());
						startActivity(t);
					}
					setResult(result);
					finish();
				}
			}
		}
		if (item.getItemId() == R.id.menu_customer_cancel) {
			closeActivity();
		}

		// Always returns true, so the click is consumed here and not passed on to
		// onOptionsItemSelected.
		return true;
	}

	private void showDialogAlertWarningFields() {
		(new AlertDialog.Builder(this))
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(getString(R.string.alertTitleConfirm))
		.setMessage(getString(R.string.alertMsgCustomerDetails))
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			// By the time this runs, updateCustomer has already filled c in onMenuItemClick, so
			// only the database write is left.
			public void onClick(DialogInterface dialog, int which) {
				int result;
				if(saveCustomer()){
					Intent t = new Intent(CompanyEditActivity.this, CompanyViewActivity.class);
					t.putExtra(CompanyViewActivity.CUSTOMER_KEY_ID, c.getCode());
					CompanyEditActivity.this.startActivity(t);
					result = RESULT_FIRST_USER;
					setResult(result);
					finish();
				}else{
					// On a failed save the dialog closes and the activity stays open with the
					// edits kept, so the user can try again.
					return;
				}
			}
		})
		.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Returning leaves the form open so the user can fill in the missing fields.
				return;
			}
		})
		.show();
	}

	/**
	 * Shown when the SIRET is invalid; its only button closes it and returns to the form.
	 */
	private void showDialogAlertErrorFields() {
		(new AlertDialog.Builder(this))
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(getString(R.string.alertTitleError))
		.setMessage(getString(R.string.alertMsgCustomerError))
		.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// close dialog and continue	
			}
		})
		.show();
	}

	private boolean checkErrorCustomer() {
		boolean customerOk = true;
		EditText edit;
		edit = (EditText) findViewById(R.id.editSiret);
		String siret = edit.getText().toString();
		// The SIRET is currently the only blocking check; it accepts an empty value or exactly 14
		// digits.
		customerOk &= isSiretValid(siret);
		return customerOk;
	}

	/**
	 * Each of the ten fields must hold text that is not blank, otherwise the result is false. For
	 * example, a city of "   " fails while every other field is filled.
	 */
	private boolean checkWarningCustomer(Company company) {
		boolean customerOk = true;
		customerOk &= stringHasValue(c.getName());
		customerOk &= stringHasValue(c.getInvoiceAddress1());
		customerOk &= stringHasValue(c.getZipCode());
		customerOk &= stringHasValue(c.getCity());
		customerOk &= stringHasValue(c.getSiret());
		customerOk &= stringHasValue(c.getVATRegistrationNo());
		customerOk &= stringHasValue(c.getEmail());
		customerOk &= stringHasValue(c.getTelephone());
		customerOk &= stringHasValue(c.getShipmentInfo());
		customerOk &= stringHasValue(c.getFamily());
		return customerOk;
	}

	private static boolean stringHasValue(String s) {
		// Whitespace-only text counts as empty because of the trim; null is rejected first, so
		// trim is never called on it.
		return s != null && s.length() > 0 && s.trim().length() > 0;
	}

	private static boolean isSiretValid(String s) {
		boolean empty = false;
		// An empty SIRET is allowed, since the field is optional and its absence only shows up in
		// the warning check.
		if (s == null || s.equals("")){
			empty = true;
		}
		if (empty){
			return true;
		}else{
			// matches() requires the whole string to be 14 digits: "12345678901234" passes, while
			// "123 456 789 01234" or a 13-digit value fails.
			Pattern digitPattern = Pattern.compile("\\d{14}");
			return digitPattern.matcher(s).matches();
		}
	}

	private boolean saveCustomer() {
		try {
			TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
			// Returns whatever updateCompany reports. Any exception is logged and becomes false,
			// which callers treat as a failed save.
			return dal.updateCompany(c);
		} catch(Exception ex){
			Log.e("saveCustomer", "Exception " + ex.getMessage());
			return false;
		} 

	}
}
