/*
 * Shows a table of yearly sales per customer. On creation, a background task reads the entries
 * from the shared SQLite data-layer instance while a progress bar stands in for the list. Once the
 * entries arrive, it installs the list adapter, writes the previous-year and current-year totals
 * into the footer, and only then wires the five header columns. Tapping a header flips that
 * column's own flag, sets its arrow, blanks the other four arrows and asks the adapter to sort the
 * backing list in place. Header wiring must come after the adapter is installed, because the click
 * handlers fetch the adapter from the list view.
 */
package com.zalsatro.tablet.act.dashboard;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.CustomerYearlySalesEntry;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import java.util.ArrayList;

public class Top20Activity extends Activity {

	public static final int REQUEST_CODE = 4195;
	/**
	 * One flag per header column; true means the next tap sorts descending. Each starts true, so
	 * the first tap on any column gives descending order with the down arrow, and a second tap
	 * gives ascending. Flags are not reset when another column is tapped, so going back to a
	 * column continues its own toggle.
	 */
	private Boolean column1oState = true;
	private Boolean column2oState = true;
	private Boolean column3oState = true;
	private Boolean column4oState = true;
	private Boolean column5oState = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top20);

		// Loading runs off the main thread, and the task's pre- and post-execute steps look up
		// views, so it must start after setContentView.
		ReloadListDataTask task = new ReloadListDataTask();
		task.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.top20, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed here with no further action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Gives press feedback on a header: a press tints the container black at alpha 10 out of 255,
	 * and a release clears the tint. Returning false leaves the event unconsumed, so the
	 * container's click listener still fires.
	 */
	public View.OnTouchListener columnContainerOnTouchListener(final LinearLayout column) {
		View.OnTouchListener listener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					column.setBackgroundColor(Color.argb(10, 0, 0, 0));
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					column.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}
		};
		return listener;
	}

	/**
	 * Runs on the background thread through doInBackground and queries the shared data-layer
	 * instance.
	 */
	private ArrayList<CustomerYearlySalesEntry> refreshList() {
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		ArrayList<CustomerYearlySalesEntry> entries = dal.getCustomerYearlySales();

		return entries;
	}

	private Top20ListViewCustomAdapter getAdapter()
	{
		// Reads back the adapter that onPostExecute installed; before loading finishes the list
		// has no adapter and this returns null.
		ListView listview = (ListView)findViewById(R.id.mylist);
		Top20ListViewCustomAdapter adapter = (Top20ListViewCustomAdapter)listview.getAdapter();

		return adapter;
	}

	private void initTableColumns() {
		LinearLayout column1o = (LinearLayout) findViewById(R.id.column1o_container);
		LinearLayout column2o = (LinearLayout) findViewById(R.id.column2o_container);
		LinearLayout column3o = (LinearLayout) findViewById(R.id.column3o_container);
		LinearLayout column4o = (LinearLayout) findViewById(R.id.column4o_container);
		LinearLayout column5o = (LinearLayout) findViewById(R.id.column5o_container);

		// Each header container holds its sort arrow as its second child (index 1), and header
		// layout changes must keep it there.
		final TextView column1oArrow = (TextView) column1o.getChildAt(1);
		final TextView column2oArrow = (TextView) column2o.getChildAt(1);
		final TextView column3oArrow = (TextView) column3o.getChildAt(1);
		final TextView column4oArrow = (TextView) column4o.getChildAt(1);
		final TextView column5oArrow = (TextView) column5o.getChildAt(1);

		column1o.setOnTouchListener(columnContainerOnTouchListener(column1o));
		column2o.setOnTouchListener(columnContainerOnTouchListener(column2o));
		column3o.setOnTouchListener(columnContainerOnTouchListener(column3o));
		column4o.setOnTouchListener(columnContainerOnTouchListener(column4o));
		column5o.setOnTouchListener(columnContainerOnTouchListener(column5o));

		// Headers map to adapter sort indices 0 to 4: code, name, previous year, current year,
		// variation. All five handlers share the same shape: flip their own flag, show their own
		// arrow, blank the others, then sort.
		column1o.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (column1oState) {
					column1oState = false;
					column1oArrow.setText(R.string.order_solid_down);
					column2oArrow.setText("");
					column3oArrow.setText("");
					column4oArrow.setText("");
					column5oArrow.setText("");
					// For descending order the adapter sorts in comparator order and then reverses
					// the list.
					getAdapter().sortColumn(0, false);
				}
				else {
					column1oState = true;
					column1oArrow.setText(R.string.order_solid_up);
					column2oArrow.setText("");
					column3oArrow.setText("");
					column4oArrow.setText("");
					column5oArrow.setText("");
					getAdapter().sortColumn(0, true);
				}
			}
		});

		column2o.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (column2oState) {
					column2oState = false;
					column1oArrow.setText("");
					column2oArrow.setText(R.string.order_solid_down);
					column3oArrow.setText("");
					column4oArrow.setText("");
					column5oArrow.setText("");
					getAdapter().sortColumn(1, false);
				}
				else {
					column2oState = true;
					column1oArrow.setText("");
					column2oArrow.setText(R.string.order_solid_up);
					column3oArrow.setText("");
					column4oArrow.setText("");
					column5oArrow.setText("");
					getAdapter().sortColumn(1, true);
				}
			}
		});

		column3o.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (column3oState) {
					column3oState = false;
					column1oArrow.setText("");
					column2oArrow.setText("");
					column3oArrow.setText(R.string.order_solid_down);
					column4oArrow.setText("");
					column5oArrow.setText("");
					getAdapter().sortColumn(2, false);
				}
				else {
					column3oState = true;
					column1oArrow.setText("");
					column2oArrow.setText("");
					column3oArrow.setText(R.string.order_solid_up);
					column4oArrow.setText("");
					column5oArrow.setText("");
					getAdapter().sortColumn(2, true);
				}
			}
		});

		column4o.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (column4oState) {
					column4oState = false;
					column1oArrow.setText("");
					column2oArrow.setText("");
					column3oArrow.setText("");
					column4oArrow.setText(R.string.order_solid_down);
					column5oArrow.setText("");
					getAdapter().sortColumn(3, false);
				}
				else {
					column4oState = true;
					column1oArrow.setText("");
					column2oArrow.setText("");
					column3oArrow.setText("");
					column4oArrow.setText(R.string.order_solid_up);
					column5oArrow.setText("");
					getAdapter().sortColumn(3, true);
				}
			}
		});

		column5o.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (column5oState) {
					column5oState = false;
					column1oArrow.setText("");
					column2oArrow.setText("");
					column3oArrow.setText("");
					column4oArrow.setText("");
					column5oArrow.setText(R.string.order_solid_down);
					getAdapter().sortColumn(4, false);
				}
				else {
					column5oState = true;
					column1oArrow.setText("");
					column2oArrow.setText("");
					column3oArrow.setText("");
					column4oArrow.setText("");
					column5oArrow.setText(R.string.order_solid_up);
					getAdapter().sortColumn(4, true);
				}
			}
		});
	}

	private class ReloadListDataTask extends AsyncTask<Void, Void, ArrayList<CustomerYearlySalesEntry>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the list while loading, so only the progress bar is visible until data
			// arrives.
			ListView listview = (ListView) findViewById(R.id.mylist);
			ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar1);
			progress.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}

		@Override
		protected ArrayList<CustomerYearlySalesEntry> doInBackground(Void... urls) {
			return refreshList();
		}

		@Override
		protected void onPostExecute(ArrayList<CustomerYearlySalesEntry> result) {
			// The adapter keeps this result list itself, so later header sorts reorder this same
			// list; no select-all box is passed.
			Top20ListViewCustomAdapter adapter = new
					Top20ListViewCustomAdapter(Top20Activity.this,
					R.layout.activity_top20_listrow, result, null);
			ListView listview = (ListView) findViewById(R.id.mylist);
			ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar1);
			progress.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(adapter);

			// Totals cover every entry. For example, previous-year values 100.5 and 20.25 sum to
			// 120.75, shown with two decimals; the default locale decides the decimal separator.
			double totalPreviousYear = 0.0;
			for (int i = 0; i < result.size(); i++) {
				totalPreviousYear += result.get(i).getPreviousYearSales();
			}
			// Each footer total is the first child of its own container under the previous-year or
			// current-year column.
			LinearLayout column3ox = (LinearLayout) findViewById(R.id.column3o_containerx);
			TextView column3oTotal = (TextView) column3ox.getChildAt(0);
			column3oTotal.setText(String.format("%1$.2f", totalPreviousYear));

			double totalCurrentYear = 0.0;
			for (int i = 0; i < result.size(); i++) {
				totalCurrentYear += result.get(i).getCurrentYearSales();
			}
			LinearLayout column4ox = (LinearLayout) findViewById(R.id.column4o_containerx);
			TextView column4oTotal = (TextView) column4ox.getChildAt(0);
			column4oTotal.setText(String.format("%1$.2f", totalCurrentYear));

			// Header wiring is deferred until now so that every click handler finds an adapter
			// already set.
			initTableColumns();
		}
	}
}
