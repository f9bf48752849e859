/*
 * Binds HistoryEntry rows to a ten-column list row with a per-row check box and a shared
 * select-all box. Check states live in checkedList, keyed by entry id, rather than in the row
 * views, so recycled rows get their state back in getView. The select-all box's listener writes
 * every id into checkedList and redraws the list. Unchecking a row box clears the select-all box,
 * and cancelSetCheckedAll tells the select-all listener to skip that one change. Both constructors
 * go through constructor(), which must run before any row is drawn because it sets the data,
 * inflater and layout.
 */
package com.zalsatro.tablet.act.history;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.HistoryEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HistoryMulticolumnListViewCustomAdapter extends
        ArrayAdapter<HistoryEntry> {
	
	/**
	 * DEBUG gates only the row-click log; the null-entry log in getView is written regardless.
	 */
	public static final boolean DEBUG = true;
	public static final String TAG = HistoryMulticolumnListViewCustomAdapter.class
			.getSimpleName();

	public static final int ORDER_PRODUCT_ASCENDING = 1;
	public static final int ORDER_PRODUCT_DESCENDING = 2;

	/**
	 * Shared formatter for order and last-shipment dates, writing day, month and two-digit year
	 * separated by slashes in the French locale.
	 */
	public static final SimpleDateFormat parser = new SimpleDateFormat(
			"dd/MM/yy", Locale.FRENCH);


	private LayoutInflater mInflater;
	/**
	 * Same list given to the ArrayAdapter super constructor; getView and setCheckedAll read
	 * positions and ids from it.
	 */
	private List<HistoryEntry> data; 
	private int layoutResource;
	
	private CheckBox checkAllBox;
	/**
	 * Per-id check state. Ids absent from the map show as unchecked, and the state survives view
	 * recycling because row views keep none of their own.
	 */
	private HashMap<Long, Boolean> checkedList = new HashMap<Long, Boolean>();

	/**
	 * One-shot flag: set just before the row listener unchecks checkAllBox, then consumed by the
	 * select-all listener so that this programmatic uncheck does not clear every row.
	 */
	private Boolean cancelSetCheckedAll = false;

	public HistoryMulticolumnListViewCustomAdapter(Context context, int mlayoutResource, ArrayList<HistoryEntry> objects, CheckBox mCheckAllBox) {
		super(context, mlayoutResource, objects);	
		constructor(context, mlayoutResource, objects, mCheckAllBox, ORDER_PRODUCT_ASCENDING);
	}
	
	public HistoryMulticolumnListViewCustomAdapter(Context context,
			int mlayoutResource, ArrayList<HistoryEntry> objects,
			CheckBox mCheckAllBox, int sort) {
		super(context, mlayoutResource, objects);
		// Clamps sort to 1..2; for example 0 or 5 becomes ORDER_PRODUCT_ASCENDING.
		int order = (sort >= ORDER_PRODUCT_ASCENDING && sort <= ORDER_PRODUCT_DESCENDING ? sort
				: ORDER_PRODUCT_ASCENDING);
		constructor(context, mlayoutResource, objects, mCheckAllBox, order);
	}

	
	/**
	 * Called from each constructor after super. It stores the view sources and hooks checkAllBox,
	 * so mCheckAllBox must not be null.
	 */
	public void constructor(Context context, int mlayoutResource, ArrayList<HistoryEntry> objects, CheckBox mCheckAllBox, int sort){
		
		this.checkAllBox = mCheckAllBox;
		this.data = objects;
		mInflater = LayoutInflater.from(context);
		this.layoutResource = mlayoutResource;
		
		checkAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// A user toggle of the select-all box reaches setCheckedAll; a toggle caused by a
				// row being unchecked only resets the flag.
				if (!cancelSetCheckedAll) {
					setCheckedAll(isChecked);
				} else {
					cancelSetCheckedAll = false;
				}
			}
		});
	}
	
	public void setCheckedAll(Boolean isChecked) {
		// Clears first so ids no longer in data keep no old state, then gives every current entry
		// the same value; duplicate ids collapse to one key.
		checkedList.clear();
		for (HistoryEntry el : data) {
			checkedList.put(el.getId(), isChecked);
		}
		refreshList(true);
	}
	
	
	/**
	 * Redraws only when b is true; false does nothing.
	 */
	public void refreshList(Boolean b){
		if(b){
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null){
            // Inflated with a null parent, so the row is built without the list's layout params.
            convertView = mInflater.inflate(layoutResource, null);
			holder = new ViewHolder();
            holder.id = (TextView)convertView.findViewById(R.id.id);
            holder.column1 = (CheckBox)convertView.findViewById(R.id.column1);
            holder.column1o = (TextView)convertView.findViewById(R.id.column1o);
            holder.column2o = (TextView)convertView.findViewById(R.id.column2o);
            holder.column3o = (TextView)convertView.findViewById(R.id.column3o);
            holder.column4o = (TextView)convertView.findViewById(R.id.column4o);
            holder.column5o = (TextView)convertView.findViewById(R.id.column5o);
            holder.column6o = (TextView)convertView.findViewById(R.id.column6o);
            holder.column7o = (TextView)convertView.findViewById(R.id.column7o);
            holder.column8o = (TextView)convertView.findViewById(R.id.column8o);
            holder.column9o = (TextView)convertView.findViewById(R.id.column9o);          
            
            // Attached once per inflated row. It reads the id from the holder at click time, so it
            // follows whatever entry the recycled row currently shows.
            holder.column1
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if(DEBUG)
								Log.d(TAG, "ID "
											+ holder.id.getText()
											+ " clicked: " + isChecked);
							// Parses the id text written by getView; blank or non-numeric text
							// would throw NumberFormatException.
							Long id = Long.valueOf((String) holder.id.getText());
							checkedList.remove(id);
							checkedList.put(id, isChecked);
							// Reset global check
							if (!isChecked
									&& checkAllBox.isChecked()) {
								// The flag must be set before setChecked(false), because that call
								// fires the select-all listener straight away.
								cancelSetCheckedAll = true;
								checkAllBox.setChecked(false);
							}
						}
					});
			//set holder to view
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// set the data to be displayed
		final HistoryEntry entry = data.get(position);
		if (entry != null) {
			// The id is written before the check box is set just below. setChecked fires the row
			// listener when the state changes, and that listener reads this text, so this order
			// keeps the stored state tied to the right id.
			holder.id.setText(Long.toString(entry.getId()));
			holder.id.setVisibility(View.VISIBLE);
						
			long currentItemId = entry.getId();
			if (checkedList.containsKey(currentItemId)) {
				holder.column1.setChecked(checkedList.get(currentItemId));
			} else {
				holder.column1.setChecked(false);
			}
			holder.column1.setVisibility(View.VISIBLE);
			holder.column1o.setText(entry.getOrderNo());
			holder.column1o.setVisibility(View.VISIBLE);
	        // getOrderDate is formatted without a null guard, unlike the amount to ship, last
	        // shipment and cancelled amount.
	        holder.column2o.setText(parser.format(entry.getOrderDate()));
	        holder.column2o.setVisibility(View.VISIBLE);
	        holder.column3o.setText(entry.getCustomerName() + '-' + entry.getCustomerNo());
	        holder.column3o.setVisibility(View.VISIBLE);
	        holder.column4o.setText(entry.getOrigin());
	        holder.column4o.setVisibility(View.VISIBLE);
	        // Two decimals in the default locale, e.g. 12.5 becomes "12.50", or "12,50" under a
	        // French default locale.
	        holder.column5o.setText(String.format("%1$.2f", entry.getAmountDisc()));
	        holder.column5o.setVisibility(View.VISIBLE);
	        // A null amount to ship leaves the cell blank instead of printing "null".
	        holder.column6o.setText(entry.getAmountToShip() != null ? String.format("%1$.2f", entry.getAmountToShip()) : "");
	        holder.column6o.setVisibility(View.VISIBLE);
	        holder.column7o.setText(entry.getLastShipment() != null ? parser.format(entry.getLastShipment()) : "");
	        holder.column7o.setVisibility(View.VISIBLE);
 	        // An empty cancelled amount in the import is null: the cell stays blank.
 	        holder.column8o.setText(entry.getCanceledAmount() != null ? String.format("%1$.2f", entry.getCanceledAmount()) : "");
	        holder.column8o.setVisibility(View.VISIBLE);	        
	        holder.column9o.setText(entry.getHistoryStateWithoutNumber());
	        holder.column9o.setVisibility(View.VISIBLE);
		} else {
			Log.d(TAG, "history entry is null");
			// A null entry hides every cell but keeps the row, so positions still match data.
			holder.id.setVisibility(View.GONE);
        	holder.column1.setVisibility(View.GONE);
            holder.column1o.setVisibility(View.GONE);
            holder.column2o.setVisibility(View.GONE);
            holder.column3o.setVisibility(View.GONE);
            holder.column4o.setVisibility(View.GONE);
            holder.column5o.setVisibility(View.GONE);
            holder.column6o.setVisibility(View.GONE);
            holder.column7o.setVisibility(View.GONE);
            holder.column8o.setVisibility(View.GONE);
            holder.column9o.setVisibility(View.GONE);          
		}	
		return convertView;
	}
	 
	/**
	 * Caches the row's child views in the row tag so findViewById runs only when a row is first
	 * inflated.
	 */
	private static class ViewHolder{
		TextView id;
    	CheckBox column1;
        TextView column1o;
        TextView column2o;
        TextView column3o;
        TextView column4o;
        TextView column5o;
        TextView column6o;
        TextView column7o;
        TextView column8o;
        TextView column9o;
	}	
	
}
