/*
 * Shows a sales dashboard for the current login. A period spinner picks a date range, the two date
 * fields hold it as text, and makeReport parses them back and fills the figures from the data
 * access singleton. Positions 0 to 6 are preset ranges, while position 7 lets the user pick either
 * date and reruns the report after each pick. The two buttons build HTML from monthly objectives,
 * with actual sales added for each month, as chart data or as a table, and pass it to
 * DashboardChartsActivity in the "html" extra.
 */
package com.zalsatro.tablet.act.dashboard;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.model.Objective;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;
import com.flurry.android.FlurryAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DashboardActivity extends Activity implements View.OnClickListener  {

	/**
	 * Shared by refreshUI, the date picker callbacks and makeReport, so the text written into the
	 * fields is always parsed back with the same locale-dependent pattern.
	 */
	final DateFormat dateFormat = DateFormat.getDateInstance();
	
	/**
	 * Each marker is replaced literally, at every occurrence, by String.replace in the asset
	 * templates.
	 */
	private static final CharSequence CHART_HTML_DATA1_PLACEHOLDER = "_DATA1_PLACEHOLDER";	
	private static final CharSequence CHART_HTML_DATA2_PLACEHOLDER = "_DATA2_PLACEHOLDER";
	private static final CharSequence CHART_HTML_MINDATE_PLACEHOLDER = "_MIN_DATE_PLACEHOLDER";	
	private static final CharSequence CHART_HTML_MAXDATE_PLACEHOLDER = "_MAX_DATE_PLACEHOLDER";
	private static final CharSequence TABLE_HTML_PLACEHOLDER = "_TABLE_PLACEHOLDER";

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics event is logged only on a real device.
		if ( !DGUtil.isEmulator() ) {
			FlurryAgent.logEvent( "Dashboard" );
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		final Spinner spinner=(Spinner) findViewById(R.id.spinnerPeriod);
		// Position 4 maps to the current month in calculateStartDate and calculateEndDate.
		spinner.setSelection( 4 );
		spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner position is used directly as the period, so the order of the spinner
				// entries must match the case numbers 0 to 7 in the calculate methods.
				refreshUI( position );
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		} );
		
		Button btn = (Button) findViewById( R.id.btnShowNumbers );
		// Both buttons share the activity's onClick, which tells them apart by view id.
		btn.setOnClickListener( this );

		btn = (Button) findViewById( R.id.btnShowChart );
		btn.setOnClickListener( this );
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.dashboard, menu);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch( item.getItemId() ) {
			case android.R.id.home:
				// Up behaves like the back key and returns to the previous screen.
				super.onBackPressed();
				break;
			case R.id.menu_top20:
				startTop20Activity();
				break;
			default:
				return super.onOptionsItemSelected( item );
		}
		return true;
	}
	
	/**
	 * Only period 7 enables the fields for editing; any value of 7 or more takes the custom
	 * branch. Presets write both dates and report at once. The custom branch writes nothing and
	 * waits for a pick, so the fields keep the last preset's dates.
	 */
	private void refreshUI( int period ) {
		final EditText startDateEdit = (EditText) findViewById( R.id.editStartDate );
		startDateEdit.setEnabled( period == 7 );
		final EditText endDateEdit = (EditText) findViewById( R.id.editEndDate );
		endDateEdit.setEnabled( period == 7 );
		if ( period < 7 ) {
			Date d1 = calculateStartDate( period );
			Date d2 = calculateEndDate( period );
			startDateEdit.setText( dateFormat.format( d1 ) );
			endDateEdit.setText( dateFormat.format( d2 ) );
			
			makeReport();
		} else {
			// Read once when the custom period is chosen, so every picker opens on that day, not
			// on the date already in the field.
			final Calendar todayCal = Calendar.getInstance();
			// A tap then no longer focuses the field for typing but reaches the click listener,
			// which opens the picker.
			startDateEdit.setFocusableInTouchMode( false );
			endDateEdit.setFocusableInTouchMode( false );
			
			startDateEdit.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ( v == startDateEdit ) {
						DatePickerDialog dialog = new DatePickerDialog( DashboardActivity.this, 
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker view, int year, int month,
											int dayOfMonth) {
										// The picker's month is 0-based, the same as
										// GregorianCalendar's, so it passes straight through.
										Calendar cal = new GregorianCalendar( year, month, dayOfMonth );
										cal.setFirstDayOfWeek( Calendar.MONDAY );
										startDateEdit.setText( dateFormat.format(cal.getTime() ) );
										// The report reruns with both fields, so the end date is
										// still the one the last preset wrote until it is picked
										// as well.
										makeReport();
									}

								}
								, todayCal.get(Calendar.YEAR)
								, todayCal.get(Calendar.MONTH)
								, todayCal.get(Calendar.DAY_OF_MONTH) );
						// Makes the picker's calendar grid start its weeks on Monday.
						dialog.getDatePicker().getCalendarView().setFirstDayOfWeek( Calendar.MONDAY );
						dialog.show();
					}
				}
			
			} );
			endDateEdit.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ( v == endDateEdit ) {
						DatePickerDialog dialog = new DatePickerDialog( DashboardActivity.this, 
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker view, int year, int month,
											int dayOfMonth) {
										Calendar cal = new GregorianCalendar( year, month, dayOfMonth );
										cal.setFirstDayOfWeek( Calendar.MONDAY );
										endDateEdit.setText( dateFormat.format(cal.getTime() ) );
										// As with the start date, the report reruns with the start
										// field as it stands.
										makeReport();
									}

								}
								, todayCal.get(Calendar.YEAR)
								, todayCal.get(Calendar.MONTH)
								, todayCal.get(Calendar.DAY_OF_MONTH) );
						dialog.getDatePicker().getCalendarView().setFirstDayOfWeek( Calendar.MONDAY );
						dialog.show();
					}
				}
			
			} );
		}
	}

	/**
	 * Reads the period only from the two fields, never from the spinner. On a parse failure it
	 * shows a toast and leaves the figures as they were.
	 */
	private void makeReport() {
		Date d1 = null;
		Date d2 = null;
		EditText startDateEdit = (EditText) findViewById( R.id.editStartDate );
		EditText endDateEdit = (EditText) findViewById( R.id.editEndDate );
		try {
			// Only the day survives the round trip through the text fields, because this formatter
			// writes dates without a time. Both parsed dates are at midnight, so the end moves to
			// the last millisecond of its day: the whole last day is in the period.
			d1 = dateFormat.parse( startDateEdit.getText().toString() );
			d2 = dateFormat.parse( endDateEdit.getText().toString() );
			// For an end field showing May 31, parsing gives May 31 00:00, one day later is June 1
			// 00:00, and one millisecond less is May 31 23:59:59.999.
			Calendar endOfDay = Calendar.getInstance();
			endOfDay.setTime( d2 );
			endOfDay.add( Calendar.DATE, 1 );
			endOfDay.add( Calendar.MILLISECOND, -1 );
			d2 = endOfDay.getTime();
		} catch (ParseException e) {
			Log.e( "makeReport", e.getMessage() );
			Toast.makeText( this, "Could not parse dates", Toast.LENGTH_SHORT ).show();
		}
		
		if ( d1 != null && d2 != null ) {
			TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
			
			// get data
			int orderCount1 = 0, orderCount2 = 0;
			double totalAmount1 = 0.0;
			// Every query uses the current login's id and the same d1 to d2 range. The values
			// suffixed 1 come from the history queries, called with false, and those suffixed 2
			// from the other tables.
			int visitCount = dal.getVisitCount( CECTabletApp.getCurrentLogin().getId(), d1, d2 );
			orderCount1 = dal.getOrderCountFromHistory(CECTabletApp.getCurrentLogin().getId(), d1, d2, false );
			orderCount2 = dal.getOrderCount(CECTabletApp.getCurrentLogin().getId(), d1, d2 );
			totalAmount1 = dal.getSalesFromHistory(CECTabletApp.getCurrentLogin().getId(), d1, d2, false );
			double totalAmount2 = dal.getSales(CECTabletApp.getCurrentLogin().getId(), d1, d2 );
			double totalAmountFirm = dal.getSalesFirm(CECTabletApp.getCurrentLogin().getId(), d1, d2 );
			double totalAmountCancel = dal.getCanceledSalesFromHistory(CECTabletApp.getCurrentLogin().getId(), d1, d2 );
			double averageOrder1 = dal.getAverageOrderFromHistory(CECTabletApp.getCurrentLogin().getId(), d1, d2, false );
			
			// salesman
			TextView tv = (TextView) findViewById( R.id.tv_salesman );
			Login login = CECTabletApp.getCurrentLogin();
			String name = "??";
			// Falls back to "??" when there is no current login.
			if ( login != null ) {
				name = login.getName();
			}
			tv.setText( name); 
			
			// update UI
			tv = (TextView) findViewById( R.id.tvVisits );
			tv.setText( Integer.toString( visitCount ) );

			tv = (TextView) findViewById( R.id.tvOrders );
			// The history count comes first and the combined count in brackets, so 5 and 3 show as
			// "5 (8)".
			int orderCountTotal = orderCount1 + orderCount2;
			tv.setText( Integer.toString( orderCount1 ) + " (" + orderCountTotal + ")" );
			
			tv = (TextView) findViewById( R.id.tvSalesOrder );
			// Cancelled amounts are added to both parts, so 100, 50 and 20 cancelled show as
			// "120.00€ (170.00€)". The format uses the default locale, so the decimal mark may be
			// a comma.
			tv.setText( String.format( "%.2f€ (%.2f€)", totalAmount1 + totalAmountCancel, totalAmount1 + totalAmount2 + totalAmountCancel ) );
			
			tv = (TextView) findViewById( R.id.tvSalesCancel );
			tv.setText( String.format( "%.2f€", totalAmountCancel ) );
			tv = (TextView) findViewById( R.id.tvSalesFirm );
			tv.setText( String.format( "%.2f€", totalAmountFirm ) );
			
			tv = (TextView) findViewById( R.id.tvSalesTotal );
			// The same pair as above without the cancelled amounts.
			tv.setText( String.format( "%.2f€ (%.2f€)", totalAmount1, totalAmount1 + totalAmount2 ) );
			
			tv = (TextView) findViewById( R.id.tvAverageOrder );
			// The bracket is the average over both sets of orders, like the other brackets.
			tv.setText( String.format( "%.2f€ (%.2f€)", averageOrder1,
					orderCountTotal > 0 ? ( totalAmount1 + totalAmount2 ) / orderCountTotal : 0.0 ) );
			
		}
	}
	
	/**
	 * Only the day of the result matters, because refreshUI writes it without a time and
	 * makeReport rebuilds the end of that day. The default case, period 7 or more, returns now.
	 */
	private Date calculateEndDate( int period ) {
		Calendar cal = Calendar.getInstance();
		switch( period ) {
			// Fixed far-future end, so the whole history is included.
			case 0: cal = new GregorianCalendar( 2100, 11, 31, 23, 59 );  // all
				break;
			case 1: cal = new GregorianCalendar( cal.get( Calendar.YEAR ), 11, 31, 23, 59 );  // year
				break;
			case 2:		// semester
				cal = new GregorianCalendar();
				// Months January to June (0 to 5) form the first half, which ends June 30. July
				// to December form the second half.
				if ( cal.get(Calendar.MONTH) < Calendar.JULY ) {
					cal = new GregorianCalendar( cal.get( Calendar.YEAR ), 5, 30, 23, 59 );
				} else {
					cal = new GregorianCalendar( cal.get( Calendar.YEAR ), 11, 31, 23, 59 );
				}
				break;
			case 3:		// quarter
			{
				cal = new GregorianCalendar();
				// Integer division maps months 0 to 11 to quarters 0 to 3.
				int currentQuarter = cal.get( Calendar.MONTH ) / 3;
				if ( currentQuarter < 3 ) {
					// For any day in May (month 4) the quarter is 1, so this builds July 1 00:00,
					// and the millisecond taken off below gives June 30 23:59:59.999. In the last
					// quarter the end is January 1 of next year, less that millisecond.
					cal = new GregorianCalendar( cal.get( Calendar.YEAR ), ( currentQuarter + 1 ) * 3, 1, 0, 0 );
				} else {
					cal = new GregorianCalendar( 1 + cal.get( Calendar.YEAR ), 0, 1, 0, 0 );
				}
				cal.add( Calendar.MILLISECOND, -1 );
			}
				break;
			case 4:
				// The first of this month, plus one month, less one minute, is the last day of
				// this month at 23:59; in May that is May 31 23:59.
				cal = new GregorianCalendar( cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), 1, 0, 0 );
				cal.add( Calendar.MONTH, 1 );
				cal.add( Calendar.MINUTE, -1 );
				break;
			case 5:
			{
				// week: the day before the next first day of week
				int firstDOW = cal.getFirstDayOfWeek();
				// The first step forward makes sure today never stops the loop, even when it is
				// itself the first day of the week. With weeks starting on Monday, a Wednesday
				// moves ahead to next Monday and then back to Sunday. The time of day stays the
				// current one.
				cal.add( Calendar.DATE, 1 );
				while ( firstDOW != cal.get( Calendar.DAY_OF_WEEK ) ) {
					cal.add( Calendar.DATE, 1 );
				}
				cal.add( Calendar.DAY_OF_MONTH, -1 );
			}
				break;
			case 6:
				cal = new GregorianCalendar( cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), cal.get( Calendar.DAY_OF_MONTH ), 23, 59 );
				break;
			default:
				break;
		}
		return cal.getTime();
	}
	/**
	 * Gives the first day of the same range that calculateEndDate closes, using the same period
	 * numbers. The default case returns now.
	 */
	private Date calculateStartDate( int period ) {
		Calendar cal = Calendar.getInstance();
		switch( period ) {
			case 0: cal = new GregorianCalendar( 1900, 0, 1, 0, 0 );  // all
				break;
			case 1: cal = new GregorianCalendar( cal.get( Calendar.YEAR ), 0, 1, 0, 0 );  // year
				break;
			case 2:		// semester
				cal = new GregorianCalendar();
				// This uses the same split as calculateEndDate, so the second half starts on
				// July 1.
				if ( cal.get(Calendar.MONTH) < Calendar.JULY ) {
					cal = new GregorianCalendar( cal.get( Calendar.YEAR ), 0, 1, 0, 0 );
				} else {
					cal = new GregorianCalendar( cal.get( Calendar.YEAR ), 6, 1, 0, 0 );
				}
				break;
			case 3:		// quarter
			{
				cal = new GregorianCalendar();
				int currentQuarter = cal.get( Calendar.MONTH ) / 3;
				// For May the quarter is 1, so the range starts April 1 00:00.
				cal = new GregorianCalendar( cal.get( Calendar.YEAR ), currentQuarter * 3, 1, 0, 0 );
			}
				break;
			case 4:
				cal = new GregorianCalendar( cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), 1, 0, 0 );
				break;
			case 5:
			{
				// week
				int firstDOW = cal.getFirstDayOfWeek();
				// Steps back from today to the most recent first day of the week, or stays on
				// today if it already is one. With Monday as first day, a Wednesday gives the
				// Monday two days earlier.
				while ( firstDOW != cal.get( Calendar.DAY_OF_WEEK ) ) {
					cal.add( Calendar.DATE, -1 );
				}
			}
				break;
			case 6:
				cal = new GregorianCalendar( cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), cal.get( Calendar.DAY_OF_MONTH ), 0, 0 );
				break;
			default:
				break;
		}
		return cal.getTime();
	}
	
	@Override
	public void onClick(View v) {
		// Any other id leaves html empty, and then no screen is opened.
		String html = "";
		switch ( v.getId() ) {
			case R.id.btnShowChart:
				html = getChartHtml();
				break;
			case R.id.btnShowNumbers:
				html = getNumbersHtml();
		}
		
		if ( !html.equals("") ) {
			Intent intent = new Intent( this, DashboardChartsActivity.class );
			// The whole page is passed as a string extra.
			intent.putExtra("html", html);
			startActivity( intent );
		}
	}
	
	private String getChartHtml() {
		List<Objective> objectives = getObjectives();
		String html = DGUtil.readFromAssetFile("dashboard_chart.html", this );
		html = replaceChartData( objectives, html );
		return html;
	}
	
	private String replaceChartData( List<Objective> objectives, String html ) {
		StringBuilder data1 = new StringBuilder();
		StringBuilder data2 = new StringBuilder();
		// Both bounds start at now, so the chart range always covers today even when every
		// objective lies in the past, or when there are no objectives at all.
		Date minDate = new Date();
		Date maxDate = new Date();
		for( Objective objective : objectives ) {
			// Objective months are 1-based and Calendar months 0-based, so month 3 becomes index
			// 2, the first of March.
			Calendar cal = new GregorianCalendar( objective.getYear(), objective.getMonth() - 1, 1 );
			if ( cal.getTime().compareTo( minDate ) < 0 ) {
				minDate = cal.getTime();
			}
			if ( cal.getTime().compareTo( maxDate ) > 0 ) {
				maxDate = cal.getTime();
			}
			
			// Each point is "[milliseconds,value]" with the value cast to int, which drops the
			// fraction. Points are separated by commas, and the trailing comma is removed below.
			data1.append( String.format( "[%d,%d]", cal.getTime().getTime(), (int) objective.getTarget() ) );
			data2.append( String.format( "[%d,%d]", cal.getTime().getTime(), (int) objective.getActual() ) );
			
			data1.append( "," );
			data2.append( "," );
		}
		if ( data1.length() > 0 ) {
			data1.deleteCharAt( data1.length() - 1 );
		}
		if ( data2.length() > 0 ) {
			data2.deleteCharAt( data2.length() - 1 );
		}

		Calendar cal = new GregorianCalendar();
		cal.setTime( minDate );
		// Pads the range by one month on each side, so the oldest and newest points sit inside the
		// chart's axis.
		cal.add( Calendar.MONTH, -1 );
		minDate = cal.getTime();
		
		cal.setTime( maxDate );
		cal.add( Calendar.MONTH, 1 );
		maxDate = cal.getTime();

		String data = html.replace(CHART_HTML_DATA1_PLACEHOLDER, data1 );
		data = data.replace(CHART_HTML_DATA2_PLACEHOLDER, data2);
		data = data.replace(CHART_HTML_MINDATE_PLACEHOLDER, Long.toString( minDate.getTime() ) );
		data = data.replace(CHART_HTML_MAXDATE_PLACEHOLDER, Long.toString( maxDate.getTime() ) );
		
		return data;
	}
	
	private List<Objective> getObjectives() {
		// For each objective the actual amount is set on the objects the data access layer
		// returned, and those same objects are returned.
		long accountId = CECTabletApp.getCurrentLogin().getId();
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		List<Objective> objectives = dal.getObjectives( accountId );
		
		for( Objective objective : objectives ) {
			Calendar c = new GregorianCalendar( objective.getYear(), objective.getMonth() - 1, 1 );
			Date d1 = c.getTime();
			c.add( Calendar.MONTH, 1);
			// For month 3 the window runs from March 1 00:00:00 to March 31 23:59:59, one second
			// before April 1.
			c.add( Calendar.SECOND, -1 );
			Date d2 = c.getTime();
			
			double totalAmountCurrent = dal.getSales(accountId, d1, d2 );
			double totalAmountHistory = dal.getSalesFromHistory(accountId, d1, d2, false );
			// Actual is the sum of the current sales and the history sales (called with false) for
			// that month.
			objective.setActual( totalAmountCurrent + totalAmountHistory );
			objective.display();
		}
		return objectives;
	}
	
	private String getNumbersHtml() {
		List<Objective> objectives = getObjectives();
		StringBuilder sb = new StringBuilder();
		sb.append( "<table>" );
		sb.append( "<tr>" );
		sb.append( "<th>Période</th><th>Objectif</th><th>Réel</th><th>Variation</th>" );
		sb.append( "</tr>" );
		for( Objective obj : objectives ) {
			// Periods print as year-month without zero padding, so month 3 shows as "-3". The %%
			// writes a literal percent sign after getCompletedPercentage.
			sb.append( String.format( "<tr><td>%d-%d</td><td>%.2f €</td><td>%.2f €</td><td>%.2f%%</td></tr>",
					 obj.getYear(), obj.getMonth(), obj.getTarget(), obj.getActual(), obj.getCompletedPercentage() ) );
		}
		sb.append( "</table>" );
		
		String html = DGUtil.readFromAssetFile("dashboard_table.html", this );
		// The built table replaces the marker in the table template asset.
		String data = html.replace(TABLE_HTML_PLACEHOLDER, sb.toString() );
		
		return data;
	}

	private void startTop20Activity() {
		Intent intent = new Intent( this, Top20Activity.class );
		// Started for a result with the request code that Top20Activity defines.
		startActivityForResult(intent, Top20Activity.REQUEST_CODE);		
	}

}
