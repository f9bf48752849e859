/*
 * Lets the user edit one visit record: its date, time, comment, action and reason. onCreate either
 * loads the Visit by id through TabletSocadisSqliteDAL or builds a new one from a company or
 * prospect code and an action type taken from the intent, and it finishes at once if neither
 * yields a visit. updateUI copies the visit into the views and installs listeners that raise the
 * modified flag. updateVisit later copies the views back into the visit, and saveVisit hands it to
 * the DAL. Back or Up asks whether to save when modified is set, while the menu's save and cancel
 * items finish with distinct result codes.
 */
package com.zalsatro.tablet.act.visit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.model.Prospect;
import com.zalsatro.tablet.model.Visit;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;
import com.flurry.android.FlurryAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class VisitEditActivity extends Activity implements OnMenuItemClickListener {

	static final int DATE_DIALOG_ID = 0;
	/**
	 * These are the intent extra keys; onSaveInstanceState writes its state under the same keys.
	 */
	public static String VISIT_KEY_ID = "_CS_VISIT_KEY";
	public static String VISIT_COMPANY_ID = "_CS_VISIT_COMPANYID";
	public static String VISIT_ACTION_TYPE = "_CS_VISIT_ACTION_TYPE";

	Visit visit;
	private static String LOG_TAG = "VisitEditActivity";
	/**
	 * The text watcher and spinner listeners installed in updateUI set this flag and updateUI
	 * clears it; closeActivity reads it to decide whether to ask before leaving.
	 */
	boolean modified = false;
	Spinner spinnerReasonVisit;
	Spinner spinnerReasonStatus;

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session runs from onStart to onStop and is keyed by the value from
		// CECTabletApp.getFlurryKey.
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
		setContentView(R.layout.visit_edit);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();
		// An id extra takes precedence; the company and action pair is used only when no id is
		// present.
		if ((extras != null) && extras.containsKey(VISIT_KEY_ID)) {
			long key = extras.getLong(VISIT_KEY_ID);
			visit = this.fetchVisit(key);
			Log.i(LOG_TAG, "fetchVisit");
		} else if ((extras != null) && extras.containsKey(VISIT_COMPANY_ID) && extras.containsKey(VISIT_ACTION_TYPE)) {
			String key = extras.getString(VISIT_COMPANY_ID);
			int type = extras.getInt(VISIT_ACTION_TYPE);
			TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
			// The code is looked up as a company first and, failing that, as a prospect; if
			// neither exists, visit stays null.
			Company c = dal.getCompany(key);
			if (c != null) {
				visit = new Visit(key, c.getName(), type);
				Log.i(LOG_TAG, "new Visit");
			} else {
				Prospect p = dal.getProspect(key);
				if (p != null)
					visit = new Visit(key, p.getName(), type);
			}
		}
		// This also covers fetchVisit returning null after a failed load, so updateUI never runs
		// without a visit.
		if (visit == null) {
			finish();
			return;
		}
		updateUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// A non-negative id is written as the key to reload. Otherwise the company code and action
		// type are written, which is what is needed to build a new visit.
		if (visit.getId() >= 0)
			outState.putLong(VISIT_KEY_ID, visit.getId());
		else {
			outState.putString(VISIT_COMPANY_ID, visit.getCompanyCode());
			outState.putInt(VISIT_ACTION_TYPE, visit.getAction());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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

		// Yes copies the views into the visit and saves it, then finishes with RESULT_FIRST_USER
		// on success or RESULT_CANCELED on failure. No finishes without saving or setting a
		// result.
		if (modified)
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.alertTitleConfirm)).setMessage(getString(R.string.save_confirmation))
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							updateVisit();
							if (saveVisit())
								setResult(Activity.RESULT_FIRST_USER);
							else
								setResult(Activity.RESULT_CANCELED);
							finish();
						}
					}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							goUp();
						}
					}).show();
		else
			goUp();
	}

	private void goUp() {
		finish();
	}

	private void updateUI() {
		// Each view is filled before its watcher or listener is attached, so filling the views
		// does not itself set modified.
		modified = false;
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				modified = true;
			}
		};

		Date myDate = visit.getDate();
		if (myDate == null)
			myDate = new Date();

		TextView companyText = (TextView) findViewById(R.id.editCompany);
		companyText.setText(visit.getCompanyName());

		final Calendar cal = new GregorianCalendar();
		cal.setTime(myDate);

		final EditText dateEdit = (EditText) findViewById(R.id.editDate);
		// The field is clickable but not focusable in touch mode, so a tap opens the picker dialog
		// instead of the keyboard; the time field is set up the same way.
		dateEdit.setClickable(true);
		dateEdit.setFocusableInTouchMode(false);
		final DateFormat df = DateFormat.getDateInstance();
		final DateFormat dft = DateFormat.getTimeInstance();
		dateEdit.setText(df.format(myDate));
		dateEdit.addTextChangedListener(textWatcher);

		dateEdit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (view == dateEdit) {
					new DatePickerDialog(VisitEditActivity.this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {
							// DatePicker months are zero-based like Calendar's, so the three
							// values pass straight into GregorianCalendar; only the formatted date
							// is written to the field.
							Calendar cal = new GregorianCalendar(arg1, arg2, arg3);
							dateEdit.setText(df.format(cal.getTime()));
						}
					}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)).show();
				}
			}
		});

		final EditText timeEdit = (EditText) findViewById(R.id.editTime);
		timeEdit.setText(dft.format(myDate));
		timeEdit.addTextChangedListener(textWatcher);
		timeEdit.setClickable(true);
		timeEdit.setFocusableInTouchMode(false);
		timeEdit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (view == timeEdit) {
					new TimePickerDialog(VisitEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							// The zero year, month and day do not matter, because updateVisit
							// keeps only hour and minute from the time field.
							Calendar cal = new GregorianCalendar(0, 0, 0, hourOfDay, minute);
							timeEdit.setText(dft.format(cal.getTime()));
						}
					}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
				}
			}
		});

		EditText commentEdit = (EditText) findViewById(R.id.editComment);
		commentEdit.setText(visit.getComment());
		commentEdit.addTextChangedListener(textWatcher);

		spinnerReasonVisit = (Spinner) findViewById(R.id.spinnerReasonVisit);
		spinnerReasonStatus = (Spinner) findViewById(R.id.spinnerReasonStatus);

		Spinner spinnerAction = (Spinner) findViewById(R.id.spinnerAction);
		final int action = visit.getAction();
		spinnerAction.setSelection(action);
		spinnerAction.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int action, long arg3) {
				// The spinner may report its current position here without user input; comparing
				// it with the visit's action keeps such a call from setting modified. The position
				// is itself the action code.
				if (action != visit.getAction())
					modified = true;
				visit.setAction(action);
				// Action 0 uses the visit-reason spinner and action 1 the status-reason spinner;
				// any other position leaves both visibilities unchanged.
				if (action == 0) {
					spinnerReasonVisit.setVisibility(View.VISIBLE);
					spinnerReasonStatus.setVisibility(View.GONE);
				}
				if (action == 1) {
					spinnerReasonVisit.setVisibility(View.GONE);
					spinnerReasonStatus.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// The reason listener goes only on the spinner for the action the visit had on opening.
		// The other spinner's choice still reaches the visit through updateVisit.
		if (action == 1) {
			spinnerReasonStatus.setSelection(visit.getReason());
			spinnerReasonStatus.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int selection, long arg3) {
					if (selection != visit.getReason())
						modified = true;
					Log.i(LOG_TAG, "STATUS position " + selection);
					visit.setReason(selection);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}

		if (action == 0) {
			spinnerReasonVisit.setSelection(visit.getReason());
			spinnerReasonVisit.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int selection, long arg3) {
					if (selection != visit.getReason())
						modified = true;
					Log.i(LOG_TAG, "VISITE position " + selection);
					visit.setReason(selection);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
	}

	/**
	 * Copies the views into the visit. The date text is parsed with the same default-locale
	 * DateFormat kinds that updateUI used to format it. Hour and minute from the time text are
	 * then set onto that day, so a time field of 14:30 moves the parsed day to 14:30. A
	 * ParseException is only logged: the date stays as it was, while comment, action and reason
	 * are already updated.
	 */
	private void updateVisit() {
		Log.i(LOG_TAG, "updateVisit");
		DateFormat df = DateFormat.getDateInstance();
		DateFormat dft = DateFormat.getTimeInstance();

		EditText edit = (EditText) findViewById(R.id.editComment);
		visit.setComment(edit.getText().toString());

		Spinner spinnerA = (Spinner) findViewById(R.id.spinnerAction);
		int action = spinnerA.getSelectedItemPosition();
		visit.setAction(spinnerA.getSelectedItemPosition());

		if (action == 0)
			visit.setReason(spinnerReasonVisit.getSelectedItemPosition());
		if (action == 1)
			visit.setReason(spinnerReasonStatus.getSelectedItemPosition());

		EditText editDate = (EditText) findViewById(R.id.editDate);
		EditText editTime = (EditText) findViewById(R.id.editTime);

		try {
			Date date = df.parse(editDate.getText().toString());
			Date dateTime = dft.parse(editTime.getText().toString());

			Calendar cal = new GregorianCalendar();
			Calendar calTime = new GregorianCalendar();
			cal.setTime(date);
			calTime.setTime(dateTime);
			// modify the hour and minute
			cal.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY));
			cal.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
			visit.setDate(cal.getTime());
		} catch (ParseException ex) {
			Log.w("udpateVisit", ex.getMessage());
		}
	}

	/**
	 * Any exception from the DAL is logged and turned into null, which makes onCreate finish.
	 */
	private Visit fetchVisit(long id) {
		try {
			TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
			return dal.getVisit(id);
		} catch (Exception ex) {
			Log.e("fetch", ex.getMessage());
			return null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.visit_edit, menu);
		// Listeners are set by menu position, so only the first two items of R.menu.visit_edit are
		// routed to onMenuItemClick.
		menu.getItem(0).setOnMenuItemClickListener(this);
		menu.getItem(1).setOnMenuItemClickListener(this);
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem arg0) {

		int result = Activity.RESULT_CANCELED;
		if (arg0.getItemId() == R.id.menu_visit_save) {
			updateVisit();
			// A failed save returns early without finishing, which keeps the screen open with the
			// user's edits.
			if (saveVisit())
				result = Activity.RESULT_FIRST_USER;
			else
				return true;
		}
		// Cancel finishes with RESULT_OK, while a successful save uses RESULT_FIRST_USER.
		if (arg0.getItemId() == R.id.menu_visit_cancel) {
			// Any other item leaves RESULT_CANCELED.
			result = Activity.RESULT_OK;
		}

		setResult(result);
		finish();
		return true;
	}

	/**
	 * Returns the DAL's own success flag, and any exception is logged and reported as false. A
	 * false result keeps the screen open when saving from the menu and sets RESULT_CANCELED when
	 * saving from the dialog.
	 */
	private boolean saveVisit() {

		try {
			TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
			return dal.updateVisit(visit);
		} catch (Exception ex) {
			Log.e("saveVisit", "Exception " + ex.getStackTrace());
			return false;
		}
	}
}
