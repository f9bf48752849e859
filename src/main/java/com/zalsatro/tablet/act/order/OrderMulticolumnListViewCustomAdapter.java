/*
 * Binds a list of orders to multicolumn rows, each with a selection checkbox, and ties a shared
 * "check all" box to those row boxes. The constructor sorts the given list in place by a chosen
 * key without refreshing, and the public sort methods re-sort and then notify the list. getView
 * fills each row from the order plus two lookups, the company name and the cart total. The
 * selection state lives in one map keyed by the order id text; row listeners, the check-all
 * listener and getChecked callers all share it. A one-shot flag stops unticking a single row from
 * clearing every selection.
 */
package com.zalsatro.tablet.act.order;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Order;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class OrderMulticolumnListViewCustomAdapter extends ArrayAdapter<Order> {

	/**
	 * Maps the decimal order id text to its checked state; an id with no entry is shown unchecked.
	 * Entries are only removed when setCheckedAll clears the map, so ids of orders no longer shown
	 * can remain.
	 */
	private HashMap<String, Boolean> checkedList = new HashMap<>();
	Context mCtx;

	private LayoutInflater mInflater;
	/**
	 * Same list object that is passed to super; every sort reorders it in place and stores back
	 * the same reference.
	 */
	private ArrayList<Order> data;
	private int layoutResource;
	private CheckBox checkAllBox;

	/**
	 * Set by a row listener just before it unticks the check-all box, so the check-all listener
	 * skips setCheckedAll once and resets the flag.
	 */
	private Boolean cancelSetCheckedAll = false;

	public static final String TAG = OrderMulticolumnListViewCustomAdapter.class
			.getSimpleName();
	public static final boolean DEBUG = true;

	/**
	 * Sort codes for the second constructor; the two total codes are accepted by the switch but
	 * leave the list unsorted.
	 */
	public final static int ORDER_DATE_ASCENDING = 1;
	public final static int ORDER_DATE_DESCENDING = 2;
	public final static int ORDER_CUSTOMER_ASCENDING = 3;
	public final static int ORDER_CUSTOMER_DESCENDING = 4;
	public final static int ORDER_DELIVERY_ASCENDING = 5;
	public final static int ORDER_DELIVERY_DESCENDING = 6;
	public final static int ORDER_STATUS_ASCENDING = 7;
	public final static int ORDER_STATUS_DESCENDING = 8;
	public final static int ORDER_TOTAL_ASCENDING = 9;
	public final static int ORDER_TOTAL_DESCENDING = 10;

	public OrderMulticolumnListViewCustomAdapter(Context context,
			int textViewResourceId, ArrayList<Order> items, CheckBox checkAll) {
		super(context, textViewResourceId, items);

		constructor(context, textViewResourceId, items, checkAll,
				ORDER_DATE_ASCENDING);
	}

	public OrderMulticolumnListViewCustomAdapter(Context context,
			int textViewResourceId, ArrayList<Order> items, CheckBox checkAll,
			int order) {
		super(context, textViewResourceId, items);

		// Only codes 1 to 8 pass; anything else, the total codes 9 and 10 included, falls back to
		// date ascending.
		if (order < ORDER_DATE_ASCENDING || order > ORDER_STATUS_DESCENDING) {
			order = ORDER_DATE_ASCENDING;
		}

		constructor(context, textViewResourceId, items, checkAll, order);
	}

	/**
	 * Shared set-up for both constructors, called after super; each sort is passed false because
	 * the list needs no notify before it is shown.
	 */
	public void constructor(Context context, int textViewResourceId,
			ArrayList<Order> items, CheckBox checkAll, int order) {

		checkAllBox = checkAll; // In order to check all from inside adapter
								// also.
		data = items;
		mCtx = context;

		switch (order) {
		case ORDER_DATE_ASCENDING:
			sortByDateAscending(false);
			break;
		case ORDER_DATE_DESCENDING:
			sortByDateDescending(false);
			break;
		case ORDER_CUSTOMER_ASCENDING:
			sortByCustomerAscending(false);
			break;
		case ORDER_CUSTOMER_DESCENDING:
			sortByCustomerDescending(false);
			break;
		case ORDER_DELIVERY_ASCENDING:
			sortByDeliveryAscending(false);
			break;
		case ORDER_DELIVERY_DESCENDING:
			sortByDeliveryDescending(false);
			break;
		case ORDER_STATUS_ASCENDING:
			sortByStatusAscending(false);
			break;
		case ORDER_STATUS_DESCENDING:
			sortByStatusDescending(false);
			break;
		// Total codes keep the list in the caller's order; a non-positive or unknown code reaching
		// here sorts by date ascending.
		case ORDER_TOTAL_ASCENDING:
		case ORDER_TOTAL_DESCENDING:
			break;
		default:
			sortByDateAscending(false);
			break;
		}

		mInflater = LayoutInflater.from(context);
		layoutResource = textViewResourceId;

		// Set listener for check/uncheck all button, to select/unselect all
		// items in the list
		checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only a user toggle or an outside setChecked selects or clears all; a toggle
				// caused by a row unticking just consumes the flag.
				if (!cancelSetCheckedAll) {
					setCheckedAll(isChecked);
				} else {
					cancelSetCheckedAll = false;
				}
			}
		});
	}

	public void setCheckedAll(Boolean state) {

		// Clearing first drops keys of orders no longer in the list, so afterwards the map holds
		// exactly one entry per current order.
		checkedList.clear();
		for (Order order : data) {
			checkedList.put(Integer.toString((int) order.getId()), state);
		}
		// Always notifies, so visible rows rebind and their boxes pick up the new state.
		refreshList(true);
	}

	public HashMap<String, Boolean> getChecked() {
		return checkedList;
	}

	/**
	 * Sorts and notifies only when refresh is true; the no-argument versions below pass true.
	 */
	public void sortByDateAscending(Boolean refresh) {
		data = SortOrderResults.sortByDateAscending(data);
		refreshList(refresh);
	}

	public void sortByDateDescending(Boolean refresh) {
		data = SortOrderResults.sortByDateDescending(data);
		refreshList(refresh);
	}

	public void sortByCustomerAscending(Boolean refresh) {
		data = SortOrderResults.sortByCustomerAscending(data);
		refreshList(refresh);
	}

	public void sortByCustomerDescending(Boolean refresh) {
		data = SortOrderResults.sortByCustomerDescending(data);
		refreshList(refresh);
	}

	public void sortByDeliveryAscending(Boolean refresh) {
		data = SortOrderResults.sortByDeliveryAscending(data);
		refreshList(refresh);
	}

	public void sortByDeliveryDescending(Boolean refresh) {
		data = SortOrderResults.sortByDeliveryDescending(data);
		refreshList(refresh);
	}

	public void sortByStatusAscending(Boolean refresh) {
		data = SortOrderResults.sortByStatusAscending(data);
		refreshList(refresh);
	}

	public void sortByStatusDescending(Boolean refresh) {
		data = SortOrderResults.sortByStatusDescending(data);
		refreshList(refresh);
	}

	public void sortByDateAscending() {
		sortByDateAscending(true);
	}

	public void sortByDateDescending() {
		sortByDateDescending(true);
	}

	public void sortByCustomerAscending() {
		sortByCustomerAscending(true);
	}

	public void sortByCustomerDescending() {
		sortByCustomerDescending(true);
	}

	public void sortByDeliveryAscending() {
		sortByDeliveryAscending(true);
	}

	public void sortByDeliveryDescending() {
		sortByDeliveryDescending(true);
	}

	public void sortByStatusAscending() {
		sortByStatusAscending(true);
	}

	public void sortByStatusDescending() {
		sortByStatusDescending(true);
	}

	/**
	 * refresh the list to show latest data
	 */
	public void refreshList(Boolean go) {
		// A false value skips the notify, leaving redraw to the caller or to the first layout.
		if (go) {
			this.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Looked up on every bind; both the company name and the cart total come from it for each
		// row shown.
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		DecimalFormat f = new DecimalFormat("#0.00");

		final View v;
		// Views and the listener are built once per new row; a recycled view keeps its holder and
		// listener and is only rebound below.
		if (convertView == null) {
			v = mInflater.inflate(layoutResource, null);

			final ViewHolder holder = new ViewHolder();

			holder.id = (TextView) v.findViewById(R.id.id);
			holder.column1 = (CheckBox) v.findViewById(R.id.column1);
			holder.column1o = (TextView) v.findViewById(R.id.column1o);
			holder.column2o = (TextView) v.findViewById(R.id.column2o);
			holder.column3o = (TextView) v.findViewById(R.id.column3o);
			holder.column4o = (TextView) v.findViewById(R.id.column4o);
			holder.column5o = (TextView) v.findViewById(R.id.column5o);
			holder.column6o = (TextView) v.findViewById(R.id.column6o);

			holder.column1
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							// The listener reads holder.id when it fires, so on a recycled view it
							// acts for whichever order that row shows at that moment.
							Log.d(TAG,
									"ID " + holder.id.getText() + " clicked: "
											+ isChecked);

							String key = (String) holder.id.getText();
							checkedList.remove(key);
							checkedList.put(key, isChecked);

							// Unticking any row while check-all is ticked unticks check-all. The
							// flag must be set first because setChecked calls the check-all
							// listener at once, and without the flag every row would be cleared.
							if (!isChecked && checkAllBox.isChecked()) {
								cancelSetCheckedAll = true;
								checkAllBox.setChecked(false);
							}

						}
					});

			v.setTag(holder);
		} else
			v = convertView;

		final ViewHolder holder = (ViewHolder) v.getTag();

		final Order order = data.get(position);

		if (order != null) {
			// The id text is set before the checkbox, because setChecked below can fire the row
			// listener, which then records the state under this order's id and not the recycled
			// row's old one.
			holder.id.setText(Long.toString(order.getId()));
			holder.id.setVisibility(View.VISIBLE);

			String key = Long.toString(order.getId());
			// The map value is used when present; otherwise the box is forced to false so a
			// recycled row does not keep the previous order's tick.
			if (checkedList.containsKey(key)) {
				holder.column1.setChecked(checkedList.get(key));
			} else {
				holder.column1.setChecked(false);
			}
			holder.column1.setVisibility(View.VISIBLE);

			holder.column1o.setText(Long.toString(order.getId()));
			holder.column1o.setVisibility(View.VISIBLE);

			// Day, month and four-digit year, so the 5th of March shows as 05/03 followed by the
			// year; also used for the shipping date.
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy",
					Locale.FRENCH);
			holder.column2o.setText(formatter.format(order.getDate()));
			holder.column2o.setVisibility(View.VISIBLE);

			String code = order.getCustomerCode();
			String compName = "CLIENT INCONNU";
			// Any failure of the lookup shows a toast and keeps the fallback name, so a customer
			// code C12 that is not found displays as C12-CLIENT INCONNU.
			try {
				compName = dal.getCompanyName(code);
			} catch (Exception e) {
				DGUtil.toastBottom(mCtx, "Client " + code + " : INCONNU");
			}

			holder.column3o.setText(String.format(Locale.FRENCH, "%s-%s", code,
					compName));
			holder.column3o.setVisibility(View.VISIBLE);

			// Choose to show shipping date or week, depending on what we have.
			if (order.getShippingDate() != null) {
				holder.column4o.setText(formatter.format(order
						.getShippingDate()));
			} else if (order.getShippingWeek() != null) {
				holder.column4o.setText(order.getShippingWeek());
			} else {
				holder.column4o.setText("");
			}
			holder.column4o.setVisibility(View.VISIBLE);

			String status = "?";
			// Status codes 0 to 5 map to localized labels; any other code leaves "?".
			switch (order.getStatus().status()) {
			case 0:
				status = mCtx.getResources().getString(R.string.status_draft);
				break;
			case 1:
				status = mCtx.getResources()
						.getString(R.string.status_validated);
				break;
			case 2:
				status = mCtx.getResources()
						.getString(R.string.status_delivered);
				break;
			case 3:
				status = mCtx.getResources().getString(R.string.status_exported);
				break;
			case 4:
				status = mCtx.getResources().getString(R.string.status_deleted);
				break;
			case 5:
				status = mCtx.getResources()
						.getString(R.string.status_archived);
				break;
			}

			holder.column5o.setText(status);
			holder.column5o.setVisibility(View.VISIBLE);

			// Two decimals are always shown, so a total of 1234.5 reads 1234.50 followed by the
			// euro sign, with the default locale's decimal separator.
			double price = dal.getCartTotal(order.getCartId());
			holder.column6o.setText(f.format(price) + "\u20ac");
			holder.column6o.setVisibility(View.VISIBLE);
		} else {
			// A null entry hides every column but keeps the row in the list.
			Log.d(TAG, "ORDER is null");

			holder.id.setVisibility(View.GONE);
			holder.column1.setVisibility(View.GONE);
			holder.column1o.setVisibility(View.GONE);
			holder.column2o.setVisibility(View.GONE);
			holder.column3o.setVisibility(View.GONE);
			holder.column4o.setVisibility(View.GONE);
			holder.column5o.setVisibility(View.GONE);
			holder.column6o.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * Caches the row's child views so they are not looked up again on each bind.
	 */
	private static class ViewHolder {
		TextView id;
		CheckBox column1;
		TextView column1o;
		TextView column2o;
		TextView column3o;
		TextView column4o;
		TextView column5o;
		TextView column6o;
	}

	/**
	 * Each helper sorts the given list in place with Collections.sort, which keeps equal elements
	 * in their prior order, and returns that same list.
	 */
	private static class SortOrderResults {

		private static class SortOrderResultsByDateAscending implements
				Comparator<Order> {
			@Override
			public int compare(Order left, Order right) {
				return left.getDate().compareTo(right.getDate());
			}
		}

		private static class SortOrderResultsByDateDescending implements
				Comparator<Order> {
			@Override
			public int compare(Order left, Order right) {
				// To order descending, we just inverse the compareTo...
				int result = left.getDate().compareTo(right.getDate());

				// Both branches negate, so the ascending result is simply flipped: 3 becomes -3,
				// -2 becomes 2 and 0 stays 0.
				if (result > 0) {
					result = -result;
				} else {
					result = 0 - result;
				}

				return result;
			}
		}

		private static class SortOrderResultsByCustomerAscending implements
				Comparator<Order> {
			@Override
			public int compare(Order left, Order right) {
				return left.getCustomerCode().compareTo(right.getCustomerCode());
			}
		}

		private static class SortOrderResultsByCustomerDescending implements
				Comparator<Order> {
			@Override
			public int compare(Order left, Order right) {
				// To order descending, we just inverse the compareTo...
				int result = left.getCustomerCode().compareTo(
						right.getCustomerCode());

				if (result > 0) {
					result = -result;
				} else {
					result = 0 - result;
				}

				return result;
			}
		}

		private static class SortOrderResultsByDeliveryAscending implements
				Comparator<Order> {
			@Override
			public int compare(Order left, Order right) {

				// Orders without a shipping date come first.
				int result = 0;
				// Two orders without a date compare equal; one without a date sorts before any
				// dated order, and dated orders compare by date.
				if (left.getShippingDate() == null
						&& right.getShippingDate() == null) {
					result = 0;
				} else if (left.getShippingDate() == null) {
					result = -1;
				} else if (right.getShippingDate() == null) {
					result = 1;
				} else {
					result = left.getShippingDate().compareTo(
							right.getShippingDate());
				}

				return result;
			}
		}

		private static class SortOrderResultsByDeliveryDescending implements
				Comparator<Order> {
			@Override
			public int compare(Order left, Order right) {

				int result = 0;

				// Uses the same null rules as the ascending order and then flips the result, so
				// orders without a shipping date end up last.
				if (left.getShippingDate() == null
						&& right.getShippingDate() == null) {
					result = 0;
				} else if (left.getShippingDate() == null) {
					result = -1;
				} else if (right.getShippingDate() == null) {
					result = 1;
				} else {
					result = left.getShippingDate().compareTo(
							right.getShippingDate());
				}

				// To order descending, we just inverse the comparison...
				if (result > 0) {
					result = -result;
				} else {
					result = 0 - result;
				}

				return result;
			}
		}

		private static class SortOrderResultsByStatusAscending implements
				Comparator<Order> {
			@Override
			public int compare(Order left, Order right) {
				// Relies on the natural ordering of the status type.
				return left.getStatus().compareTo(right.getStatus());
			}
		}

		private static class SortOrderResultsByStatusDescending implements
				Comparator<Order> {
			@Override
			public int compare(Order left, Order right) {
				// To order descending, we just inverse the compareTo...
				int result = left.getStatus().compareTo(right.getStatus());

				if (result > 0) {
					result = -result;
				} else {
					result = 0 - result;
				}

				return result;
			}
		}

		public static ArrayList<Order> sortByDateAscending(ArrayList<Order> data) {
			Collections.sort(data, new SortOrderResultsByDateAscending());

			return data;
		}

		public static ArrayList<Order> sortByDateDescending(
				ArrayList<Order> data) {
			Collections.sort(data, new SortOrderResultsByDateDescending());

			return data;
		}

		public static ArrayList<Order> sortByCustomerAscending(
				ArrayList<Order> data) {
			Collections.sort(data, new SortOrderResultsByCustomerAscending());

			return data;
		}

		public static ArrayList<Order> sortByCustomerDescending(
				ArrayList<Order> data) {
			Collections.sort(data, new SortOrderResultsByCustomerDescending());

			return data;
		}

		public static ArrayList<Order> sortByDeliveryAscending(
				ArrayList<Order> data) {
			Collections.sort(data, new SortOrderResultsByDeliveryAscending());

			return data;
		}

		public static ArrayList<Order> sortByDeliveryDescending(
				ArrayList<Order> data) {
			Collections.sort(data, new SortOrderResultsByDeliveryDescending());

			return data;
		}

		public static ArrayList<Order> sortByStatusAscending(
				ArrayList<Order> data) {
			Collections.sort(data, new SortOrderResultsByStatusAscending());

			return data;
		}

		public static ArrayList<Order> sortByStatusDescending(
				ArrayList<Order> data) {
			Collections.sort(data, new SortOrderResultsByStatusDescending());

			return data;
		}
	}
}
