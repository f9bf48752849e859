/*
 * Lists stored orders in a multicolumn list with per-row checkboxes and lets the user act on the
 * checked rows: archive, reset to validated, print or remove them. onCreate first checks the
 * application's current cart; if one is set, it sends the user to the cart screen. Otherwise it
 * loads orders from the SQLite DAL, filtered by a stored setting, and wires the buttons and the
 * five header columns. Each header click flips that column's direction flag and asks the list's
 * current adapter to sort. Tapping a draft or validated row offers to reopen its cart, which
 * becomes the application's current cart.
 */
package com.zalsatro.tablet.act.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.act.HomeActivity;
import com.zalsatro.tablet.act.customer.CustomersListActivity;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.Order;
import com.zalsatro.tablet.model.OrderStatus;
import com.zalsatro.tablet.services.PermanentStorageService;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class OrderActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	
	/**
	 * Tag for the Log calls in archiveOrder, resetStatusUnexported and restoreDraftedCart.
	 */
	private static String LOG_TAG = "OrderActivity";
	
	/**
	 * Per-column sort direction flags. True means the next click sorts descending, shows the down
	 * arrow and stores false. For example, column 2 starts true, so the first click sorts by date
	 * descending and the second click sorts ascending.
	 */
	private Boolean column1oState = true;
	private Boolean column2oState = true;
	private Boolean column3oState = true;
	private Boolean column4oState = true;
	private Boolean column5oState = true;
	
	/**
	 * Intent extra key for the order id. printSelectedOrder puts order.getId() under it when
	 * opening OrderHTMLActivity.
	 */
	public static final String ORDER_ID = "_ORDER_ID";
	
	
	/**
	 * Recomputed by DGUtil each time the activity starts.
	 */
	boolean is720pxWideDisplay;
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics events are logged only when DGUtil reports a real device.
		if (!DGUtil.isEmulator())
			FlurryAgent.logEvent("Order");
		is720pxWideDisplay = DGUtil.is720pxWideDisplay(this);
	}

	/**
	 * Adds no items; returning true still lets the menu be displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up arrow enabled in onCreate always leads to HomeActivity, whatever screen
			// opened this one.
			NavUtils.navigateUpTo(this, 
	                new Intent(this, HomeActivity.class));
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Back acts like Up: it navigates to HomeActivity instead of simply popping this activity.
		NavUtils.navigateUpTo(this, 
                new Intent(this, HomeActivity.class));
	}

	
	/**
	 * Rebuilds the list from the database with a new adapter, using the same deleted/archived
	 * filter as onCreate. archiveOrder and resetStatusUnexported call it so that status changes
	 * show. Rows come back in DAL order. The header arrows and column direction flags are left as
	 * they were.
	 */
	private void refillListView(){
		ListView list = (ListView) findViewById(R.id.mylist);
		ArrayList<Order> myListData = new ArrayList<Order>();
		
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		
		PermanentStorageService ps = new PermanentStorageService();
		
		// Any stored value above zero turns on the full list, including deleted and archived
		// orders.
		boolean shouldDisplayDeleted = ps.GetIntValue("_DisplayDeletedOrders") > 0;
		if(shouldDisplayDeleted){
			myListData.addAll(dal.getOrders());
		}else{
			myListData.addAll(dal.getOrdersExcludeDeletedAndArchived());
		}

		OrderMulticolumnListViewCustomAdapter multicolumnListViewCustomAdapter = new OrderMulticolumnListViewCustomAdapter(OrderActivity.this,
				R.layout.order_listrow, myListData, (CheckBox)findViewById(R.id.column1));

		list.setAdapter(multicolumnListViewCustomAdapter);
		list.setOnItemClickListener(this);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// While a cart is in progress, this screen hands off to OrderCartActivity and finishes
		// itself.
		if (CECTabletApp.getCurrentCart() != null )
		{
			// We are in the middle of an order, take the guy back to his cart
			Intent i = new Intent(OrderActivity.this, OrderCartActivity.class);
			startActivity(i);
			finish();
		}

		setContentView(R.layout.order_main);
		
		 // Shows the Up arrow, which onOptionsItemSelected handles.
		 getActionBar().setDisplayHomeAsUpEnabled(true);

		Button btn = (Button) findViewById(R.id.btnStartOrder);
		btn.setOnClickListener(this);
		
		btn = (Button) findViewById(R.id.btnPrintOrder);
		btn.setOnClickListener(this);
		
		btn = (Button) findViewById(R.id.btnRemoveOrder);
		btn.setOnClickListener(this);
		
		btn = (Button) findViewById(R.id.btnResetStatusOrder);
		if (btn != null) // btnResetStatusOrder only exists in a subset of environments. Make sure its not null before you use it
			btn.setOnClickListener(this);
		
		btn = (Button) findViewById(R.id.btnArchiveOrder);
		if (btn != null) // btnArchiveOrder only exists in a subset of environments. Make sure its not null before you use it
			btn.setOnClickListener(this);
		

		getApplicationContext();

		// Find ListView to populate
	    final ListView list = (ListView) findViewById(R.id.mylist);

		ArrayList<Order> myListData = new ArrayList<Order>();
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		PermanentStorageService ps = new PermanentStorageService();

		// Deleted and archived orders are only listed when the setting asks for them
		boolean shouldDisplayDeleted = ps.GetIntValue("_DisplayDeletedOrders") > 0;
		if(shouldDisplayDeleted){
			myListData.addAll(dal.getOrders());
		}else{
			myListData.addAll(dal.getOrdersExcludeDeletedAndArchived());
		}

		final OrderMulticolumnListViewCustomAdapter multicolumnListViewCustomAdapter = new OrderMulticolumnListViewCustomAdapter(OrderActivity.this,
				R.layout.order_listrow, myListData, (CheckBox)findViewById(R.id.column1));

		list.setAdapter(multicolumnListViewCustomAdapter);
		list.setOnItemClickListener(this);
		
		
        // Each header container is tinted on touch and toggles its own column's sort on click.
        LinearLayout column1o = (LinearLayout) findViewById(R.id.column1o_container);
        LinearLayout column2o = (LinearLayout) findViewById(R.id.column2o_container);
        LinearLayout column3o = (LinearLayout) findViewById(R.id.column3o_container);
        LinearLayout column4o = (LinearLayout) findViewById(R.id.column4o_container);
        LinearLayout column5o = (LinearLayout) findViewById(R.id.column5o_container);
        
        // Child index 1 of each header container must be the arrow TextView. If the layout changes
        // that order, these casts fail or return null.
        final TextView column1oArrow = (TextView)column1o.getChildAt(1);
        final TextView column2oArrow = (TextView)column2o.getChildAt(1);
        final TextView column3oArrow = (TextView)column3o.getChildAt(1);
        final TextView column4oArrow = (TextView)column4o.getChildAt(1);
        final TextView column5oArrow = (TextView)column5o.getChildAt(1);
        
        // The touch listener only gives visual feedback. It returns false, so the click listeners
        // below still fire.
        column1o.setOnTouchListener(columnContainerOnTouchListener(column1o));
        column2o.setOnTouchListener(columnContainerOnTouchListener(column2o));
        column3o.setOnTouchListener(columnContainerOnTouchListener(column3o));
        column4o.setOnTouchListener(columnContainerOnTouchListener(column4o));
        column5o.setOnTouchListener(columnContainerOnTouchListener(column5o));
        
        
        // Each header click clears the other four arrows, so only one column shows a direction.
        // The other columns' flags keep their values, so coming back to a column continues its own
        // toggle rather than restarting it.
        column1o.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (column1oState) {
            		column1oState = false;
                	column1oArrow.setText(R.string.order_solid_down);
                	column2oArrow.setText("");
                	column3oArrow.setText("");
                	column4oArrow.setText("");
                	column5oArrow.setText("");
            	} else {
            		column1oState = true;
                	column1oArrow.setText(R.string.order_solid_up);
                	column2oArrow.setText("");
                	column3oArrow.setText("");
                	column4oArrow.setText("");
                	column5oArrow.setText("");
            	}
            }
        });
        column2o.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (column2oState) {
            		column2oState = false;
                	column1oArrow.setText("");
                	column2oArrow.setText(R.string.order_solid_down);
                	column3oArrow.setText("");
                	column4oArrow.setText("");
                	column5oArrow.setText("");
                	// These listeners sort the adapter the list currently holds, since
                	// refillListView installs a different adapter instance.
                	((OrderMulticolumnListViewCustomAdapter) list.getAdapter()).sortByDateDescending();
            	} else {
            		column2oState = true;
                	column1oArrow.setText("");
                	column2oArrow.setText(R.string.order_solid_up);
                	column3oArrow.setText("");
                	column4oArrow.setText("");
                	column5oArrow.setText("");
                	((OrderMulticolumnListViewCustomAdapter) list.getAdapter()).sortByDateAscending();
            	}
            	
            }
        });
        
        column3o.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (column3oState) {
            		column3oState = false;
                	column1oArrow.setText("");
                	column2oArrow.setText("");
                	column3oArrow.setText(R.string.order_solid_down);
                	column4oArrow.setText("");
                	column5oArrow.setText("");
                	((OrderMulticolumnListViewCustomAdapter) list.getAdapter()).sortByCustomerDescending();
            	} else {
            		column3oState = true;
                	column1oArrow.setText("");
                	column2oArrow.setText("");
                	column3oArrow.setText(R.string.order_solid_up);
                	column4oArrow.setText("");
                	column5oArrow.setText("");
                	((OrderMulticolumnListViewCustomAdapter) list.getAdapter()).sortByCustomerAscending();
            	}
            }
        });
        
        column4o.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (column4oState) {
            		column4oState = false;
                	column1oArrow.setText("");
                	column2oArrow.setText("");
                	column3oArrow.setText("");
                	column4oArrow.setText(R.string.order_solid_down);
                	column5oArrow.setText("");
                	((OrderMulticolumnListViewCustomAdapter) list.getAdapter()).sortByDeliveryDescending();
            	} else {
            		column4oState = true;
                	column1oArrow.setText("");
                	column2oArrow.setText("");
                	column3oArrow.setText("");
                	column4oArrow.setText(R.string.order_solid_up);
                	column5oArrow.setText("");
                	((OrderMulticolumnListViewCustomAdapter) list.getAdapter()).sortByDeliveryAscending();
            	}
            }
        });
        
        column5o.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	System.out.println("COLUMN 5o CLICK : status");
            	if (column5oState) {
            		column5oState = false;
                	column1oArrow.setText("");
                	column2oArrow.setText("");
                	column3oArrow.setText("");
                	column4oArrow.setText("");
                	column5oArrow.setText(R.string.order_solid_down);
                	((OrderMulticolumnListViewCustomAdapter) list.getAdapter()).sortByStatusDescending();
            	} else {
            		column5oState = true;
                	column1oArrow.setText("");
                	column2oArrow.setText("");
                	column3oArrow.setText("");
                	column4oArrow.setText("");
                	column5oArrow.setText(R.string.order_solid_up);
                	((OrderMulticolumnListViewCustomAdapter) list.getAdapter()).sortByStatusAscending();
            	}
            }
        });
        
        
	}
	
	
	/**
	 * ACTION_DOWN sets a faint black overlay with alpha 10 of 255, and ACTION_UP clears it. The
	 * listener returns false so the event is not consumed and the container's click listener still
	 * runs.
	 */
	public View.OnTouchListener columnContainerOnTouchListener(final LinearLayout column) {
		return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                	column.setBackgroundColor(Color.argb(10, 0, 0, 0));
                }else if(MotionEvent.ACTION_UP==event.getAction()){
                	column.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        };
	}


	@Override
	public void onClick(View v) {
		// Dispatches on view id. The archive and reset buttons may be absent from the layout; when
		// they are, their cases are never reached.
		switch (v.getId()) {
		case R.id.btnArchiveOrder: {
			archiveOrder();
			break;
		}
		case R.id.btnPrintOrder: {
			printSelectedOrder();
			break;
		}
		case R.id.btnRemoveOrder: {
			removeOrder();
			break;
		}
		case R.id.btnResetStatusOrder: {
			resetStatusUnexported();
			break;
		}
		case R.id.btnStartOrder: {
			// A new order starts by picking a customer.
			Intent intent = new Intent(this, CustomersListActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Archive every currently checked order that has been exported.
	 */
	private void archiveOrder() {

		Log.i(LOG_TAG, "archiveOrder");
		
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		ListView list = (ListView) findViewById(R.id.mylist);
		OrderMulticolumnListViewCustomAdapter multicolumnListViewCustomAdapter = (OrderMulticolumnListViewCustomAdapter)list.getAdapter();
		
		// Keys are order ids as strings and values are checkbox states, so entries can be present
		// with false and are skipped.
		HashMap<String, Boolean> checkedRows = multicolumnListViewCustomAdapter.getChecked();
		
		Set<Entry<String,Boolean>> entries = checkedRows.entrySet();
		for (Map.Entry<String,Boolean> kv : entries) {
			Boolean bchecked = kv.getValue();
			if (bchecked) {
				Order order = null;
				int orderId = 0;
				try{
					// A key that fails to parse leaves orderId at 0, and the lookup still runs
					// with id 0.
					orderId = Integer.parseInt(kv.getKey());
				}catch (NumberFormatException nfe){
					nfe.printStackTrace();
				}
				order = dal.getOrder(orderId);

				if (order != null) {
					// Only EXPORTED orders become ARCHIVED. Each checked order produces its own
					// toast, so three checked orders give three toasts.
					if (order.getStatus() == OrderStatus.EXPORTED) {
						dal.updateOrderStatus(order.getId(), OrderStatus.ARCHIVED);	
						DGUtil.toastBottom(OrderActivity.this, getResources().getString(R.string.order_toast_archived));
					} else {
						DGUtil.toastBottom(OrderActivity.this, getResources().getString(R.string.order_toast_cantarchive));
					}
				}
			}
		}
		// Reloads so that archived rows drop out when deleted and archived orders are hidden.
		refillListView();
	}
	
	
	/**
	 * For each checked order that is EXPORTED, sets it back to VALIDATED and rebuilds its ERP
	 * table rows. Checked orders with any other status are passed over without a toast.
	 */
	private void resetStatusUnexported() {

		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		ListView list = (ListView) findViewById(R.id.mylist);
		OrderMulticolumnListViewCustomAdapter multicolumnListViewCustomAdapter = (OrderMulticolumnListViewCustomAdapter)list.getAdapter();
		
		HashMap<String, Boolean> checkedRows = multicolumnListViewCustomAdapter.getChecked();
		
		Set<Entry<String,Boolean>> entries = checkedRows.entrySet();
		for (Map.Entry<String,Boolean> kv : entries) {
			Boolean bchecked = kv.getValue();
			if (bchecked) {
				Order order = null;
				int orderId = 0;
				try{
					orderId = Integer.parseInt(kv.getKey());
				}catch (NumberFormatException nfe){
					nfe.printStackTrace();
				}
				order = dal.getOrder(orderId);

				if (order != null) {
					if (order.getStatus() == OrderStatus.EXPORTED) {
						
						// The status goes straight back to VALIDATED, which moves no stock (the
						// order took it out when first validated); then the ERP tables are rebuilt.
						Log.i(LOG_TAG, "Step1 : update Order Status VALIDATED");
						dal.updateOrderStatus(order.getId(), OrderStatus.VALIDATED);
						
						Log.i(LOG_TAG, "Step2 : update ERP Tables");
						dal.updateERPTablesFromOrder(orderId, getApplicationContext());
						
						DGUtil.toastBottom(OrderActivity.this, getResources().getString(R.string.order_toast_unexported));
					}
				}
			}
		}
		refillListView();
	}


	
	/**
	 * Returns the order for the first entry the checked map yields with true, or null if none is
	 * checked. HashMap iteration order is unspecified, so with several rows checked, "first" is
	 * not tied to row position. The method returns on that entry even when the DAL lookup gives
	 * null, so later checked entries are not tried.
	 */
	private Order getFirstCheckedOrder() {
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		ListView list = (ListView) findViewById(R.id.mylist);
		OrderMulticolumnListViewCustomAdapter multicolumnListViewCustomAdapter = (OrderMulticolumnListViewCustomAdapter)list.getAdapter();
		
		HashMap<String, Boolean> checkedRows = multicolumnListViewCustomAdapter.getChecked();
		
		Set<Entry<String,Boolean>> entries = checkedRows.entrySet();
		for (Map.Entry<String,Boolean> kv : entries) {
			Boolean bchecked = kv.getValue();
			if (bchecked) {
				Order order = null;
				int orderId = 0;
				try{
					orderId = Integer.parseInt(kv.getKey());
				}catch (NumberFormatException nfe){
					nfe.printStackTrace();
				}
				order = dal.getOrder(orderId);
				return order;
			}
		}
		return null;
	}


	/**
	 * Pull up the print view for the first currently checked order.
	 */
	private void printSelectedOrder() {

		// Only one order is printed, even when several are checked.
		Order order = getFirstCheckedOrder();
		if (order != null) {
			Intent intent = new Intent(this, OrderHTMLActivity.class);
			intent.putExtra(ORDER_ID, order.getId());
			startActivity(intent);
		}
	}

	/**
	 * Offers to reopen the cart of a draft or validated order.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The tapped row's Order comes from the adapter currently installed on the list.
		Order order = (Order) parent.getAdapter().getItem(position);

		// Only draft and validated orders can be edited.
		if (order != null
				&& (order.getStatus() == OrderStatus.DRAFT || 
					order.getStatus() == OrderStatus.VALIDATED)) {

			restoreDraftedCart(order);
		}
	}

	private void restoreDraftedCart(final Order order) {
		
		// Cart and order ids are captured as finals for use inside the dialog listener.
		final long myCartId = order.getCartId();
		Log.i(LOG_TAG, "restoreDraftedCart myCartId=" + myCartId);
		final long myOrderId = order.getId();
		
		// A quote type of 0 selects the quotation wording for the prompt.
		boolean isquote = (order.getQuoteType() == 0);
		
		AlertDialog.Builder clearConfirmDialog = new AlertDialog.Builder(this);
		// Not cancelable, so the dialog closes only through Yes or No.
		clearConfirmDialog.setMessage(isquote ? R.string.order_restore_draftcart_quotation : R.string.order_restore_draftcart)
		.setCancelable(false)
		.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL
								.getInstance();
						// The cart is read from the database only when the user confirms.
						Cart cart = dal.getCart(myCartId);

						// Update order
						if (cart != null
								&& dal.updateOrderStatus(myOrderId,
										OrderStatus.DRAFT)) {
							dal.removeOrderFromERPTables(order.getRefNumber());
							
							CECTabletApp.setCurrentCart(cart);
							Intent i = new Intent(OrderActivity.this, OrderCartActivity.class);
							startActivity(i);
							finish();
						} else {
							// A missing cart or a failed status update leaves the order unchanged
							// and shows an error toast.
							Toast.makeText(OrderActivity.this, R.string.order_err_cartcantrestored,
									Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = clearConfirmDialog.create();
		alert.setTitle(R.string.order_restoredraft);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	/**
	 * Asks for confirmation, then marks the first checked order as deleted and removes it from the
	 * ERP table by id.
	 */
	private void removeOrder() {
		AlertDialog.Builder clearConfirmDialog = new AlertDialog.Builder(this);
		clearConfirmDialog
				.setMessage(R.string.order_dispose_order)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								// The checked order is looked up when the user confirms, not when
								// the dialog opens.
								Order order = getFirstCheckedOrder();

								TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL
										.getInstance();
								
								// Nothing to delete when no order is checked
								if (order != null) {
									dal.setOrderAsDeleted(order.getId());
									
									dal.removeOrderFromERPTable(order.getId());
								}
								
								// The activity closes after Yes whether or not an order was
								// checked; the list is not refilled here.
								finish();
							}
						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = clearConfirmDialog.create();
		alert.setTitle(R.string.order_validation);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}
	
	
	
}
