/*
 * Shows one customer company read-only, loaded from the local SQLite DAL by a code passed as an
 * intent extra. The options menu launches history, actions, edit, visit and status entry, a new
 * order in a gallery, deletion with confirmation, and a PDF opened by URL. The shared fields
 * company and companyCode are set in onCreate, and company is reloaded and redrawn in every
 * onResume, so changes made in other screens show on return. Menu items are wired by position in
 * onCreateOptionsMenu and then dispatched by id in onMenuItemClick, which returns to this activity
 * as listener.
 */
package com.zalsatro.tablet.act.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.act.action.ActionActivity;
import com.zalsatro.tablet.act.gallery.Gallery4Activity;
import com.zalsatro.tablet.act.gallery.GalleryFragmentActivity;
import com.zalsatro.tablet.act.history.HistoryActivity;
import com.zalsatro.tablet.act.visit.VisitEditActivity;
import com.zalsatro.tablet.act.visit.VisitListActivity;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;
import com.flurry.android.FlurryAgent;

public class CompanyViewActivity extends Activity
                                      implements MenuItem.OnMenuItemClickListener
{
	/**
	 * Serves as the intent-extra key for the incoming code and as the saved-state key, and is
	 * passed to CompanyEditActivity under the same name.
	 */
	public static String CUSTOMER_KEY_ID = "_CS_CUST_KEY";
	
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Paired with onEndSession in onStop, so each visible period of the screen is one
		// analytics session.
		FlurryAgent.onStartSession(this, CECTabletApp.getFlurryKey());
		
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Ends the analytics session started in onStart.
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_view);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		Bundle b = getIntent().getExtras();
		// Without the extra, company becomes a placeholder with an empty code and companyCode
		// stays null, so the "NC" menu check is false and history/action receive a null code
		// filter.
		if (b != null && b.containsKey(CompanyViewActivity.CUSTOMER_KEY_ID))
		{
			companyCode = b.getString(CompanyViewActivity.CUSTOMER_KEY_ID);
			// fetchCompany never returns null, so updateUI and onResume can call methods on
			// company without checks.
			company = fetchCompany(companyCode);
			updateUI();
		}
		else
		{
			company = new Company("");
			
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// companyCode may be null here; only the code is kept, since onCreate rebuilds company
		// from the relaunch intent.
		outState.putString(CUSTOMER_KEY_ID, companyCode);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null)
		{
			companyCode = savedInstanceState.getString(CUSTOMER_KEY_ID);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Reloads by company.getCode(), not companyCode; for the placeholder this asks the DAL for
		// the empty code and falls back to another placeholder.
		company = fetchCompany(company.getCode());
		updateUI();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Up navigation just closes the screen without setting a result.
				finish();
				return true;
				
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Copies each Company getter into its view, looking every view up again on each call; a null
	 * getter value simply shows empty text.
	 */
	private void updateUI()
	{
		TextView edit = (TextView) findViewById(R.id.editName);
		edit.setText(company.getName());
		
		edit = (TextView) findViewById(R.id.editName2);
		edit.setText(company.getName2());
		
		edit = (TextView) findViewById(R.id.editCompanyCode);
		edit.setText(company.getCode());
		
		edit = (TextView) findViewById(R.id.editFax);
		edit.setText(company.getFax());
		
		edit = (TextView) findViewById(R.id.editSiret);
		edit.setText(company.getSiret());
		
		edit = (TextView) findViewById(R.id.editEmail);
		String email = company.getEmail();
		edit.setText(email);
		if (email != null)
		{
			// An address ending in "/erreur" is shown in red and not made tappable; any other
			// non-null address gets LinkMovementMethod so link spans in it react to taps.
			if (email.endsWith("/erreur"))
			{
				edit.setTextColor(Color.RED);
			}
			else
			{
				edit.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
		
		edit = (TextView) findViewById(R.id.editZipcode);
		String zip;
		// Only for country "FR" with a zip present does the zip go through DGUtil.leftPad with
		// width 5 and fill '0'; the null checks keep equals and leftPad away from null, and other
		// countries show the raw value.
		if (company.getCountryCode() != null 
				&& company.getCountryCode().equals("FR") && company.getZipCode() != null)
		{
			zip = DGUtil.leftPad(company.getZipCode(), 5, '0');
		}
		else
		{
			zip = company.getZipCode();
		}
		edit.setText(zip);
		
		edit = (TextView) findViewById(R.id.editCommercialCode);
		edit.setText(company.getCommercialCode());
		
		edit = (TextView) findViewById(R.id.editFamily);
		edit.setText(company.getFamily());
		
		edit = (TextView) findViewById(R.id.editFamilyAdditional1);
		edit.setText(company.getAnalysisCode2());
		edit = (TextView) findViewById(R.id.editFamilyAdditional2);
		edit.setText(company.getAnalysisCode3());
		
		edit = (TextView) findViewById(R.id.editApe);
		edit.setText(company.getCustomerApe());
		
		edit = (TextView) findViewById(R.id.editCountryCode);
		edit.setText(company.getCountryCode());
		
		edit = (TextView) findViewById(R.id.editTelephone);
		edit.setText(company.getTelephone());
		edit.setMovementMethod(LinkMovementMethod.getInstance());
		
		edit = (TextView) findViewById(R.id.editContact);
		edit.setText(company.getContact());

		edit = (TextView) findViewById(R.id.editVille);
		edit.setText(company.getCity());

		// invoice address
		edit = (TextView) findViewById(R.id.editInvAddr1);
		edit.setText(company.getInvoiceAddress1());
		edit = (TextView) findViewById(R.id.editInvAddr2);
		edit.setText(company.getInvoiceAddress2());

		// delivery info
		edit = (TextView) findViewById(R.id.editDelAddr1);
		edit.setText(company.getDeliveryAddress1());
		edit = (TextView) findViewById(R.id.editDelAddr2);
		edit.setText(company.getDeliveryAddress2());
		edit = (TextView) findViewById(R.id.editShipmentInfo);
		edit.setText(company.getShipmentInfo());
		
		edit = (TextView) findViewById(R.id.editDeliveryContact);
		edit.setText(company.getDeliveryContact());
		edit = (TextView) findViewById(R.id.editDeliveryZip);
		edit.setText(company.getDeliveryZip());
		edit = (TextView) findViewById(R.id.editDeliveryCity);
		edit.setText(company.getDeliveryCity());
		edit = (TextView) findViewById(R.id.editDeliveryEmail);
		edit.setText(company.getDeliveryEmail());
		edit = (TextView) findViewById(R.id.editDeliveryFax);
		edit.setText(company.getDeliveryFax());
		edit = (TextView) findViewById(R.id.editDeliveryTelephone);
		edit.setText(company.getDeliveryTelephone());
		edit = (TextView) findViewById(R.id.editDeliveryCountry);
		edit.setText(company.getDeliveryCountry());
		edit = (TextView) findViewById(R.id.editDeliveryName);
		edit.setText(company.getDeliveryName());
		edit = (TextView) findViewById(R.id.editDeliveryName2);
		edit.setText(company.getDeliveryName2());		
		
		// bank info
		edit = (TextView) findViewById(R.id.editBankName);
		edit.setText(company.getBankName());
		
		edit = (TextView) findViewById(R.id.editBankSWIFT);
		edit.setText(company.getBankSWIFT());
		
		edit = (TextView) findViewById(R.id.editBankIBAN);
		edit.setText(company.getBankIBAN());
		
		edit = (TextView) findViewById(R.id.editBankCountryCode);
		edit.setText(company.getBankCountryRegionCode());
		
		edit = (TextView) findViewById(R.id.editLangCode);
		edit.setText(company.getLangCode());
		
		edit = (TextView) findViewById(R.id.editVAT);
		edit.setText(company.getVATRegistrationNo());

		edit = (TextView) findViewById(R.id.editHomePage);
		edit.setText(company.getHomePage());

		edit = (TextView) findViewById(R.id.editPrimaryContact);
		edit.setText(company.getPrimaryContactNo());

		CheckBox cbedit = (CheckBox) findViewById(R.id.cbSalesWeb);
		// parseBoolean gives true only for "true" in any letter case; null or any other text
		// leaves the box unchecked.
		cbedit.setChecked(Boolean.parseBoolean(company.getSalesOnTheWeb()));
		
		edit = (TextView) findViewById(R.id.editState);
		edit.setText(company.getState());

		edit = (TextView) findViewById(R.id.editTradeRegister);
		edit.setText(company.getTradeRegister());
		
		edit = (TextView) findViewById(R.id.editLegalForm);
		edit.setText(company.getLegalForm());
		
		edit = (TextView) findViewById(R.id.editComment);
		edit.setText(company.getComment());
		
		edit = (TextView) findViewById(R.id.editCompta);
		edit.setText(company.getCompta());
		
		edit = (TextView) findViewById(R.id.editPaymentMethod);
		edit.setText(company.getPaymentMethodCode());
		
		edit = (TextView) findViewById(R.id.tvInvoiceDiscGroup);
		edit.setText(company.getInvoiceDiscCode());
	}

	/**
	 * Returns an empty-code placeholder both when the DAL finds nothing and when it throws,
	 * logging only the exception message, so callers never see null or an exception.
	 */
	private Company fetchCompany(String code)
	{
		try
		{
			TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();			
			Company result = dal.getCompany(code);
			if (result == null)
				result = new Company("");
			return result;
		}
		catch (Exception ex)
		{
			Log.e("CompanyViewActivity" , "fetch " + ex.getMessage());
			return new Company("");
		}
	}

	
	/**
	 * companyCode is the code received from the intent or saved state; company is the loaded
	 * record, which can be a placeholder while companyCode is null.
	 */
	String companyCode;
	Company company;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.customer_view, menu);
		
		// Items are addressed by position 0 to 7 in R.menu.customer_view, so reordering that menu
		// changes which item gets each enable rule; item 0 is enabled only while no app-wide cart
		// exists.
		MenuItem mi = menu.getItem(0);
		mi.setEnabled(CECTabletApp.getCurrentCart() == null);
		mi.setOnMenuItemClickListener(this);
		
		// Item 1 is enabled only for codes that isCurrentCustomerNew accepts.
		mi = menu.getItem(1);
		mi.setOnMenuItemClickListener(this);
		mi.setEnabled(isCurrentCustomerNew());
		
		// Each listener returns true in onMenuItemClick, so these clicks are consumed there and do
		// not reach onOptionsItemSelected.
		menu.getItem(2).setOnMenuItemClickListener(this);
		
		menu.getItem(3).setOnMenuItemClickListener(this);
		
		menu.getItem(4).setOnMenuItemClickListener(this);
		
		menu.getItem(5).setOnMenuItemClickListener(this);
		
		menu.getItem(6).setOnMenuItemClickListener(this);
		
		menu.getItem(7).setOnMenuItemClickListener(this);
		
		return true;
	}
	
	private boolean isCurrentCustomerNew()
	{
		// A null code counts as not new; otherwise only codes starting with "NC", e.g. "NC0012",
		// return true.
		return (companyCode != null ? companyCode.startsWith("NC") : false);
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_customer_history:

				startHistoryActivity();
				break;

			case R.id.menu_customer_edit:
			{

				Intent intent = new Intent(this, CompanyEditActivity.class);
				// Uses the loaded company's code; the result comes back through onActivityResult
				// under this request code.
				intent.putExtra(CUSTOMER_KEY_ID, company.getCode());
				this.startActivityForResult(intent, CustomersListActivity.EDIT_CUSTOMER_ACTIVITY_REQUESTCODE);
				break;
			}
			
			case R.id.menu_customer_action:

				startActionActivity();
				break;
			
				
			case R.id.menu_customer_delete:
			{
				AlertDialog.Builder clearConfirmDialog = new AlertDialog.Builder(this);

				clearConfirmDialog
				.setMessage(R.string.customer_confirm_delete)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						deleteCurrentCustomer();
						// RESULT_FIRST_USER tells the caller the customer was deleted; finishing
						// right after keeps the deleted record off screen.
						CompanyViewActivity.this.setResult(RESULT_FIRST_USER);
						CompanyViewActivity.this.finish();
					}
				})
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});

				AlertDialog alert = clearConfirmDialog.create();
				// The dialog reuses the order_validation string as its title.
				alert.setTitle(R.string.order_validation);
				alert.setIcon(R.drawable.ic_launcher);
				alert.show();
			}
				break;
	
				
			case R.id.menu_customer_start_order:
			{
				// The cart id -1L is paired with this company and becomes the app-wide current
				// cart, which is what disables item 0 on the next menu creation.
				Cart order = new Cart(-1L, company.getCode());
				CECTabletApp.setCurrentCart(order);
				item.setEnabled(false);

				Intent i;
				// The gallery screen is picked by DGUtil.is720pxWideDisplay, and this activity
				// then finishes, so Back from the gallery does not return here.
				if (DGUtil.is720pxWideDisplay(this))
				{
					i = new Intent(this, Gallery4Activity.class);
				}
				else
				{
					i = new Intent(this, GalleryFragmentActivity.class);
				}
				startActivity(i);
				finish();

				break;
			}

			case R.id.menu_customer_start_status:
			{

				Intent intent = new Intent(this, VisitEditActivity.class);
				intent.putExtra(VisitEditActivity.VISIT_COMPANY_ID, company.getCode());
				// Status and visit use the same VisitEditActivity, differing only in action type 1
				// versus 0; onActivityResult does nothing for their request code beyond the
				// superclass call.
				intent.putExtra(VisitEditActivity.VISIT_ACTION_TYPE, 1);
				this.startActivityForResult(intent, VisitListActivity.EDIT_VISIT_ACTIVITY_REQUESTCODE);
				
				break;
			}

			case R.id.menu_customer_start_visit:
			{
				Intent intent = new Intent(this, VisitEditActivity.class);
				intent.putExtra(VisitEditActivity.VISIT_COMPANY_ID, company.getCode());
				intent.putExtra(VisitEditActivity.VISIT_ACTION_TYPE, 0);
				this.startActivityForResult(intent, VisitListActivity.EDIT_VISIT_ACTIVITY_REQUESTCODE);
				
				break;
			}
			
			case R.id.menu_customer_reliquat:
			{
				// The PDF URL is built from the company code and commercial code, e.g. code C1 and
				// commercial 07 give RELIQUATS_C1_07.pdf, and is handed to whatever app handles
				// ACTION_VIEW.
				startActivity(new Intent(Intent.ACTION_VIEW,
				          Uri.parse("http://reliquat.example/RELIQUATS_" + company.getCode() + "_" + company.getCommercialCode() + ".pdf")));
				
				break;
			}
		}
		
		// Returns true for every id, including ones not matched above.
		return true;
	}
	
	

	private void startHistoryActivity()
	{
		Intent intent = new Intent(this, HistoryActivity.class);
		// History is opened with the commercial filter on and ActionActivity with it off; both
		// filter by companyCode, which is null when no extra was supplied.
		intent.putExtra("_COMPANY_CODE_FILTER", companyCode);
		intent.putExtra("_COMMERCIAL_FILTER", true);
		this.startActivity(intent);
	}
	

	private void startActionActivity()
	{
		Intent intent = new Intent(this, ActionActivity.class);
		intent.putExtra("_COMPANY_CODE_FILTER", companyCode);
		intent.putExtra("_COMMERCIAL_FILTER", false);
		this.startActivity(intent);
	}
	

	private void deleteCurrentCustomer()
	{
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		// Deletes using the whole loaded Company object rather than just its code.
		dal.deleteCompany(company);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only an edit returning RESULT_FIRST_USER triggers a redraw here, and it redraws the
		// current object; onResume, which runs after this, reloads from the DAL as well.
		if (requestCode == CustomersListActivity.EDIT_CUSTOMER_ACTIVITY_REQUESTCODE)
		{
			if (resultCode == RESULT_FIRST_USER)
			{
				updateUI();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}	
}
