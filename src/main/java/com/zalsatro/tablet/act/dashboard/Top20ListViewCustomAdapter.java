/*
 * Binds customer yearly sales entries to five-column rows and sorts them on request. The list
 * passed in is held both by the base adapter and in data, so sortColumn reorders it in place and
 * notifyDataSetChanged redraws the rows through getView. Rows reuse recycled views through a
 * tag-held holder of the five text views.
 */
package com.zalsatro.tablet.act.dashboard;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.CustomerYearlySalesEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class Top20ListViewCustomAdapter extends ArrayAdapter<CustomerYearlySalesEntry> {

	public static final int ORDER_PRODUCT_ASCENDING = 1;
	public static final int ORDER_PRODUCT_DESCENDING = 2;

	private ArrayList<CustomerYearlySalesEntry> data;
	private LayoutInflater mInflater;
	private int layoutResource;

	public static final SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yy", Locale.FRENCH);
	public static final String TAG = Top20ListViewCustomAdapter.class.getSimpleName();
	public static final boolean DEBUG = true;

	public Top20ListViewCustomAdapter(Context context, int textViewResourceId, ArrayList<CustomerYearlySalesEntry> data, CheckBox checkAllBox) {
		super(context, textViewResourceId, data);
		int sort = ORDER_PRODUCT_ASCENDING;
		constructor(context, textViewResourceId, data, checkAllBox, sort);

	}



	public Top20ListViewCustomAdapter(Context context, int textViewResourceId, ArrayList<CustomerYearlySalesEntry> data, CheckBox checkAllBox, int sort) {
		super(context, textViewResourceId, data);
		// Sort values outside 1 to 2 fall back to ascending; for example, 0 or 3 become 1.
		if (sort < ORDER_PRODUCT_ASCENDING || sort > ORDER_PRODUCT_DESCENDING)
		{
			sort = ORDER_PRODUCT_ASCENDING;
		}
		constructor(context, textViewResourceId, data, checkAllBox, sort);

	}


	public void constructor(Context context, int textViewResourceId, ArrayList<CustomerYearlySalesEntry> data, CheckBox checkAllBox, int sort) {
		// Keeps the same list reference given to the base class, so sorting it in place changes
		// what the base adapter displays.
		this.data = data;
		mInflater = LayoutInflater.from(context);
		this.layoutResource = textViewResourceId;

	}

	/**
	 * Redraws only when asked; sortColumn passes true after changing the order.
	 */
	public void refreshList(Boolean refreshView) {
		if (refreshView) {
			this.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		ViewHolder holder = null;
		// No recycled row: inflate one and cache its five text views in a tag holder so that later
		// reuse skips findViewById.
		if (v == null) {
			v = mInflater.inflate(layoutResource, null);
			holder = new ViewHolder();
			holder.column1o = (TextView) v.findViewById(R.id.column1o);
			holder.column2o = (TextView) v.findViewById(R.id.column2o);
			holder.column3o = (TextView) v.findViewById(R.id.column3o);
			holder.column4o = (TextView) v.findViewById(R.id.column4o);
			holder.column5o = (TextView) v.findViewById(R.id.column5o);
			v.setTag(holder);
		}
		else {
			holder = (ViewHolder) v.getTag();
		}

		CustomerYearlySalesEntry c  = data.get(position);
		if (c != null) {
			holder.column1o.setText(c.getCustomerCode());
			holder.column1o.setVisibility(View.VISIBLE);

			holder.column2o.setText(c.getCustomerName());
			holder.column2o.setVisibility(View.VISIBLE);

			// Sales figures use two decimals; for example, 1234.5 becomes 1234.50, with the
			// separator set by the default locale.
			holder.column3o.setText(String.format("%1$.2f", c.getPreviousYearSales()));
			holder.column3o.setVisibility(View.VISIBLE);

			holder.column4o.setText(String.format("%1$.2f", c.getCurrentYearSales()));
			holder.column4o.setVisibility(View.VISIBLE);

			holder.column5o.setText(String.format("%1$.2f", c.getVariation()));
			holder.column5o.setVisibility(View.VISIBLE);
		}
		else {
			// A null entry hides every column instead of showing stale text left over from a
			// recycled row.
			if (DEBUG) Log.d(TAG, "history entry is null");
			holder.column1o.setVisibility(View.GONE);
			holder.column2o.setVisibility(View.GONE);
			holder.column3o.setVisibility(View.GONE);
			holder.column4o.setVisibility(View.GONE);
			holder.column5o.setVisibility(View.GONE);
		}
		return v;

	}

	public void sortColumn(int column, boolean ascendingOrder) {

		// The comparators are inner classes of the entry type, so creating them needs an enclosing
		// instance; this throwaway entry serves only that purpose.
		CustomerYearlySalesEntry entry = new CustomerYearlySalesEntry("a", "b", 1.0, 2.0);
		Comparator<CustomerYearlySalesEntry> comparator = null;
		switch(column) {
			case 0:
				comparator = entry.new ComparatorByCode();
				break;
			case 1:
				comparator = entry.new ComparatorByName();
				break;
			case 2:
				comparator = entry.new ComparatorByPrevYear();
				break;
			case 3:
				comparator = entry.new ComparatorByCurrYear();
				break;
			case 4:
				comparator = entry.new ComparatorByVariation();
				break;
			default:
				comparator = null;
				break;
		}

		// A column index outside 0 to 4 leaves the list unchanged and skips the refresh.
		if (comparator != null) {
			Collections.sort(data, comparator);
			// Descending is the ascending sort reversed: comparator order A, B, C becomes C, B, A,
			// and entries that compare equal also end up in reversed relative order.
			if (!ascendingOrder) {
				Collections.reverse(data);
			}
			refreshList(true);
		}

	}

	private static class ViewHolder {
		TextView column1o;
		TextView column2o;
		TextView column3o;
		TextView column4o;
		TextView column5o;
	}
}
