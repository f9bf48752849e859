/*
 * Shows the app-wide current cart as a checkable multicolumn list with a running total. From it
 * the user can delete checked rows or the whole cart, apply a discount to checked rows, save the
 * cart as a draft or validate it for checkout, switch to another draft of the same customer, and
 * view customer details. The cart is never held in a field: each action reads it again from
 * CECTabletApp. Validate, draft and dispose clear it before leaving. The list adapter owns the map
 * of checked rows that the remove and discount actions read. Database work goes through the
 * TabletSocadisSqliteDAL singleton.
 */
package com.zalsatro.tablet.act.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.act.history.HistoryActivity;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.CartItem;
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.model.Order;
import com.zalsatro.tablet.model.OrderStatus;
import com.zalsatro.tablet.model.Product;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class OrderCartActivity extends Activity implements OnClickListener, MyDialogListener, OrderCartListener, OnMenuItemClickListener
{

    /**
     * Kept so that OnCloseDialog can read the chosen discount type and percentage after the dialog
     * closes. It is set each time the discount button opens a dialog with at least one row
     * checked.
     */
    AddDiscountViewDialog dialog;

    static final String LOG_TAG = "OrderCartActivity";

    /**
     * Toggle flags for the two column headers. Both start true, so the first click on a header
     * shows its down arrow, and the next click shows its up arrow again.
     */
    private Boolean column1oState = true;
    private Boolean column2oState = true;

    @Override
    protected void onStart()
    {
        super.onStart();
        // The analytics event is sent only when not running on an emulator.
        if (!DGUtil.isEmulator())
            FlurryAgent.logEvent("OrderCart");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.order_cart, menu);
        //
        // start of logic to enable/disable Order Switch menu item
        //
        // check if more than one open orders
        MenuItem item = menu.findItem(R.id.menu_cart_switch);
        // The switch item's enabled state is computed once, when the menu is created. Later cart
        // changes do not update it until the menu is rebuilt.
        item.setEnabled(areMoreThanOneOpenOrders());
        // The activity handles both items itself in onMenuItemClick.
        item.setOnMenuItemClickListener(this);

        MenuItem itemCustomerInfo = menu.findItem(R.id.menu_cart_customer_info);
        itemCustomerInfo.setOnMenuItemClickListener(this);

        return true;
    }

    /**
     * Returns true when the DAL counts any draft orders for the current cart's customer, given the
     * current cart id. Returns false when there is no current cart, which leaves the switch item
     * disabled.
     */
    private boolean areMoreThanOneOpenOrders()
    {
        Cart cart = CECTabletApp.getCurrentCart();
        if (cart != null)
        {
            TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
            return (dal.getDraftOrdersCount(cart.getCustomerCode(), cart.getId()) > 0) ? true : false;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The action-bar home button behaves like the back key.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "onCreate");
        setContentView(R.layout.order_cart);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        getApplicationContext();

        // enable on click
        Button btn = (Button) findViewById(R.id.btnRemoveCurrentCart);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.btnValidateCart);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.btnDraftCart);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.btnAddDiscountToCart);
        btn.setOnClickListener(this);

        // The adapter must be installed here, because isAnyRowChecked, addDiscountToCart and
        // removeSelectedRows all cast the list's adapter to
        // OrderCartMulticolumnListViewCustomAdapter.
        refillCartListView();

        // /////////////////////////////////////////////
        // init column state
        // /////////////////////////////////////////////

        final LinearLayout column1o = (LinearLayout) findViewById(R.id.column1o_container);
        final LinearLayout column2o = (LinearLayout) findViewById(R.id.column2o_container);

        // Each header container holds its arrow label as its second child, at index 1.
        final TextView column1oArrow = (TextView) column1o.getChildAt(1);
        final TextView column2oArrow = (TextView) column2o.getChildAt(1);

        // Touch feedback only. The listener returns false, so the click listeners below still
        // fire.
        column1o.setOnTouchListener(columnContainerOnTouchListener(column1o));
        column2o.setOnTouchListener(columnContainerOnTouchListener(column2o));

        column1o.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0)
            {

                // A click flips this header's flag and shows the arrow that matches the old state.
                // The other header's arrow is blanked, so only one column shows an arrow at a
                // time. Example: flag true, then click: flag becomes false and this header shows
                // the down arrow.
                if (column1oState)
                {
                    column1oState = false;
                    column1oArrow.setText(R.string.order_solid_down);
                    column2oArrow.setText("");
                }
                else
                {
                    column1oState = true;
                    column1oArrow.setText(R.string.order_solid_up);
                    column2oArrow.setText("");
                }

            }
        });

        column2o.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0)
            {

                if (column2oState)
                {

                    column2oState = false;
                    column1oArrow.setText("");
                    column2oArrow.setText(R.string.order_solid_down);
                }
                else
                {
                    column2oState = true;
                    column1oArrow.setText("");
                    column2oArrow.setText(R.string.order_solid_up);
                }

            }
        });
    }

    /**
     * Rebuilds the list from scratch: it copies the current cart's non-null items into a new list,
     * installs a new adapter, and then refreshes the total label. With no current cart, the list
     * is built empty.
     */
    private void refillCartListView()
    {
        ListView list = (ListView) findViewById(R.id.mylist);
        ArrayList<CartItem> myListData = new ArrayList<CartItem>();

        // add current cart into list
        Cart currentCart = CECTabletApp.getCurrentCart();
        if (currentCart != null)
        {
            Iterator<CartItem> iter = currentCart.getItems();
            while (iter.hasNext())
            {
                CartItem cartItem = iter.next();
                if (cartItem != null)
                {
                    myListData.add(cartItem);
                }
            }
        }

        // The adapter receives the header checkbox and this activity as its OrderCartListener, so
        // row-level edits call back into OnModifyCart.
        OrderCartMulticolumnListViewCustomAdapter multicolumnListViewCustomAdapter = new OrderCartMulticolumnListViewCustomAdapter(
                this, R.layout.order_cart_listrow, myListData,
                (CheckBox) findViewById(R.id.column1), this);
        list.setAdapter(multicolumnListViewCustomAdapter);
        updatePriceTextView(currentCart);
    }

    @Override
    public void OnModifyCart()
    {
        Log.i(LOG_TAG, "OnModifyCart");
        Cart currentCart = CECTabletApp.getCurrentCart();
        updatePriceTextView(currentCart);

    }

    /**
     * Formats the cart total to two decimals and appends a euro sign. Example: 12.5 becomes the
     * label text, then " 12.50 €". String.format uses the default locale, so the decimal separator
     * can be a comma.
     */
    private void updatePriceTextView(Cart currentCart)
    {
        TextView tv = (TextView) findViewById(R.id.tvTotalPriceOrder);
        double price = currentCart.getTotalPrice();
        String total = getResources()
                .getString(R.string.order_checkout_total_price)
                + " "
                + String.format("%1$.2f", price)
                + " " + "\u20ac";
        tv.setText(total);
    }

    public OnTouchListener columnContainerOnTouchListener(
            final LinearLayout column)
    {
        return new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A press tints the header with black at alpha 10 of 255, and release removes the
                // tint.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    column.setBackgroundColor(Color.argb(10, 0, 0, 0));
                else if (MotionEvent.ACTION_UP == event.getAction())
                    column.setBackgroundColor(Color.TRANSPARENT);

                // Not consuming the event lets the view go on to deliver the click.
                return false;
            }
        };

    }

    /**
     * Dispatches the four cart buttons registered in onCreate. Any other view only logs a warning.
     */
    @Override
    public void onClick(View v)
    {
        // get element id
        switch (v.getId())
        {

            case R.id.btnRemoveCurrentCart:
                // One button serves two purposes: it deletes the checked rows if any row is
                // checked, and otherwise it offers to dispose of the whole cart.
                if (isAnyRowChecked())
                    removeSelectedRows();
                else
                    removeCurrentCart();

                break;

            case R.id.btnValidateCart:
                validateCurrentCart();
                break;

            case R.id.btnDraftCart:
                draftCurrentCart();
                break;

            case R.id.btnAddDiscountToCart:
                addDiscountToCart();
                break;

            default:
                Log.w("a", "No listener");
        }
    }

    /**
     * Callback from AddDiscountViewDialog when it closes. It reads the choice from the dialog
     * field set in addDiscountToCart().
     */
    @Override
    public void OnCloseDialog()
    {
        int type = dialog.getDiscountType();
        double prt = dialog.getDiscountPrt();

        Log.i(LOG_TAG, "OnCloseDialog AddDiscountViewDialog type=" + type
                + " prt=" + prt);

        // Cancel gives type -1: no discount to apply.
        if (type < 0)
            return;
        addDiscountToCart(type, prt);
    }

    /**
     * Opens the discount dialog only when at least one row is checked; otherwise it shows a short
     * warning toast and returns. The dialog reports back through OnCloseDialog, because this
     * activity is passed as its listener.
     */
    private void addDiscountToCart()
    {
        if (!isAnyRowChecked())
        {
            Toast toast = Toast.makeText(this,
                    R.string.order_cart_warn_need1row, Toast.LENGTH_SHORT);
            toast.show();
            return;

        }
        dialog = new AddDiscountViewDialog(this, this,
                android.R.style.Theme_DeviceDefault_Light_Dialog);
        // The dialog is sized to 340 by 350 sp, converted to pixels, before it is shown.
        dialog.getWindow().setLayout(
                (int) DGUtil.spToPixel(getApplicationContext(), 340),
                (int) DGUtil.spToPixel(getApplicationContext(), 350));

        dialog.show();
    }

    /**
     * Applies one discount to every checked row whose product is found in the DAL. For each such
     * row it sets the discount type with the product's two sales units, sets the value, and
     * recomputes the row price from the product. Rows whose product lookup returns null are
     * skipped.
     */
    private void addDiscountToCart(int discountType, double discountValue)
    {
        Cart currentCart = CECTabletApp.getCurrentCart(); // get cart

        if (currentCart != null)
        {
            // Stays false when no checked row had a product, so no refresh or validation runs in
            // that case.
            boolean rowModified = false;
            ListView list = (ListView) findViewById(R.id.mylist);
            OrderCartMulticolumnListViewCustomAdapter multicolumnListViewCustomAdapter =
                    (OrderCartMulticolumnListViewCustomAdapter) list.getAdapter();

            // retrieve checked rows
            HashMap<CartItem, Boolean> checkedRows = multicolumnListViewCustomAdapter.getChecked();

            // add discount for each checked lines
            for (Entry<CartItem, Boolean> kv : checkedRows.entrySet())
            {
                // The checked map can hold rows with false values, so each value is tested rather
                // than the map's size.
                if (kv.getValue())
                {
                    CartItem ci = kv.getKey();
                    TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
                    Product p = dal.getProduct(ci.getProductCode());
                    if (ci != null && p != null)
                    {
                        ci.setDiscountType(discountType, p.getSalesUnit1Int(),
                                p.getSalesUnit2Int());
                        // For type 7, the line ends up with its product's quantitative percentage
                        // and not the dialog value. Because discountValue is overwritten, a later
                        // type-7 row first receives the previous row's product percentage and then
                        // its own.
                        if (discountType == 7)
                        {
                            ci.setDiscountValue(discountValue);
                            discountValue = p.getQuantitavePercentage();
                        }
                        ci.setDiscountValue(discountValue);
                        ci.updatePriceDetails(p);
                        rowModified = true;
                    }
                }
            }

            // rebuild current list
            if (rowModified)
            {
                // Order of steps: redraw the rows with their new prices, let the app re-check the
                // cart, and then recompute the total label.
                multicolumnListViewCustomAdapter.refreshList(true);
                CECTabletApp.validateCurrentCart();
                // The total label follows the new line prices.
                OnModifyCart();
            }

        }

    }

    /**
     * Returns true as soon as one entry in the adapter's checked map is true. Returns false when
     * there is no current cart or nothing is checked.
     */
    private boolean isAnyRowChecked()
    {
        boolean result = false;
        Cart currentCart = CECTabletApp.getCurrentCart(); // get cart

        if (currentCart != null)
        {
            ListView list = (ListView) findViewById(R.id.mylist);
            OrderCartMulticolumnListViewCustomAdapter multicolumnListViewCustomAdapter =
                    (OrderCartMulticolumnListViewCustomAdapter) list.getAdapter();

            // retrieve checked rows
            HashMap<CartItem, Boolean> checkedRows = multicolumnListViewCustomAdapter.getChecked();

            // check if any checked lines
            for (Entry<CartItem, Boolean> kv : checkedRows.entrySet())
            {
                if (kv.getValue())
                {
                    result = true;
                    break;
                }
            }

        }
        return result;
    }

    /**
     * Asks for confirmation in a dialog that cannot be cancelled by tapping outside it. On yes, it
     * saves the cart through the DAL and moves to checkout. A negative id from the DAL means the
     * save failed, and only an error toast is shown.
     */
    private void validateCurrentCart()
    {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder clearConfirmDialog = new AlertDialog.Builder(
                OrderCartActivity.this);
        clearConfirmDialog.setMessage(R.string.order_confirmCart)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int id)
                    {
                        TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
                        // Validation and draft both save with OrderStatus.DRAFT. They differ only
                        // in where they go next and in which id they pass.
                        long cartId = dal.validateCart(CECTabletApp.getCurrentCart(), OrderStatus.DRAFT);
                        Log.i(LOG_TAG, "validateCurrentCart cartId=" + cartId);
                        if (cartId >= 0)
                        {
                            // The checkout takes the id of the cart's order, which need not equal
                            // the cart id.
                            long orderId = cartId;
                            // This lookup must run before the current cart is cleared below,
                            // because it reads the customer code from that cart. If no draft order
                            // matches, orderId stays equal to cartId. If several match, the last
                            // one wins.
                            for (Order order : dal.getOrders(CECTabletApp.getCurrentCart().getCustomerCode(), OrderStatus.DRAFT))
                                if (order.getCartId() == cartId)
                                    orderId = order.getId();
                            // The saved cart is detached from the app before leaving, so the next
                            // screen starts without a current cart. The order id travels as the
                            // long extra "_ORDER_ID".
                            CECTabletApp.setCurrentCart(null);
                            Intent intent = new Intent(OrderCartActivity.this, OrderCheckoutActivity.class);
                            intent.putExtra("_ORDER_ID", orderId);
                            OrderCartActivity.this.startActivity(intent);
                            // Finishing removes the cart screen, so back from checkout does not
                            // return to an emptied cart view.
                            OrderCartActivity.this.finish();
                        }
                        else
                        //display error message
                        {
                            Toast.makeText(OrderCartActivity.this,
                                    R.string.order_err_validate,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                }).setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = clearConfirmDialog.create();
        alert.setTitle(R.string.order_validation);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();

    }

    /**
     * Same confirmation and save as validation, but on success it opens OrderActivity. It passes
     * the saved cart id itself as "_ORDER_ID", with no lookup of an order id.
     */
    private void draftCurrentCart()
    {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder clearConfirmDialog = new AlertDialog.Builder(
                OrderCartActivity.this);
        clearConfirmDialog.setMessage(R.string.order_confirmDraft)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int id)
                    {
                        TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
                        long cartId = dal.validateCart(CECTabletApp.getCurrentCart(), OrderStatus.DRAFT);

                        if (cartId >= 0)
                        {
                            CECTabletApp.setCurrentCart(null);
                            Intent intent = new Intent(OrderCartActivity.this, OrderActivity.class);
                            // Unlike validation, the extra carries the raw id returned by
                            // validateCart.
                            intent.putExtra("_ORDER_ID", cartId);
                            OrderCartActivity.this.startActivity(intent);
                            OrderCartActivity.this.finish();
                        }
                        else
                        //display error message
                        {
                            Toast.makeText(OrderCartActivity.this,
                                    R.string.order_error_draft,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                }).setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = clearConfirmDialog.create();
        alert.setTitle(R.string.order_validation);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();

    }

    /**
     * On confirmation it only detaches the cart from the app and closes the screen. Nothing is
     * written through the DAL here.
     */
    private void removeCurrentCart()
    {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder clearConfirmDialog = new AlertDialog.Builder(
                OrderCartActivity.this);
        clearConfirmDialog.setMessage(R.string.order_dispose_cart)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int id)
                    {
                        CECTabletApp.setCurrentCart(null);
                        //Return Back
                        finish();
                    }
                }).setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = clearConfirmDialog.create();
        alert.setTitle(R.string.order_validation);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();

    }

    /**
     * On confirmation it gathers the checked items into a separate list, removes each from the
     * current cart, re-checks the cart and rebuilds the list. Nothing happens if no row is checked
     * when yes is pressed.
     */
    private void removeSelectedRows()
    {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder clearConfirmDialog = new AlertDialog.Builder(
                OrderCartActivity.this);

        clearConfirmDialog.setMessage(R.string.order_dispose_cart_rows)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int id)
                    {
                        Cart currentCart = CECTabletApp.getCurrentCart(); // get cart

                        if (currentCart != null)
                        {
                            ListView list = (ListView) findViewById(R.id.mylist);
                            OrderCartMulticolumnListViewCustomAdapter multicolumnListViewCustomAdapter =
                                    (OrderCartMulticolumnListViewCustomAdapter) list.getAdapter();

                            // retrieve checked rows
                            HashMap<CartItem, Boolean> checkedRows = multicolumnListViewCustomAdapter.getChecked();
                            ArrayList<CartItem> checkedProducts = new ArrayList<CartItem>();

                            // prepare list of rows to remove
                            for (Entry<CartItem, Boolean> kv : checkedRows.entrySet())
                            {
                                if (kv.getValue())
                                {
                                    CartItem ci = kv.getKey();
                                    checkedProducts.add(ci);
                                }
                            }

                            // remove from cart selected rows
                            if (checkedProducts.size() > 0)
                            {
                                for (CartItem checkedProduct : checkedProducts)
                                    currentCart.removeItem(checkedProduct);

                                // The cart is re-checked first, so the rebuilt list and its total
                                // reflect the reduced cart.
                                CECTabletApp.validateCurrentCart();
                                refillCartListView();
                            }
                        }
                    }
                }).setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = clearConfirmDialog.create();
        alert.setTitle(R.string.order_validation);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();

    }

    //-----------------------------
    // Menu Items Click Listeners
    //-----------------------------
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_cart_switch)
        {
            switchOrders();
        }
        else if (item.getItemId() == R.id.menu_cart_customer_info)
        {
            // show customer information dialog
            showCustomerInfoAlertDialog();
        }
        // Returning false lets menu handling continue to onOptionsItemSelected, which passes these
        // ids to the superclass.
        return false;
    }

    /**
     * Offers the current customer's draft orders in a single-choice dialog. On confirm, the chosen
     * order's cart is loaded as the current cart and the list is rebuilt.
     */
    private void switchOrders()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
        // The id -2 is a placeholder, replaced by the current cart's id. Orders whose cart id
        // equals this value are left out of the choices.
        long currentCartId = -2;

        Cart currentCart = CECTabletApp.getCurrentCart();
        if (currentCart != null)
        {
            currentCartId = currentCart.getId();
        }

        //Get orders
        List<Order> allOrders = dal.getOrders(CECTabletApp.getCurrentCart().getCustomerCode(), OrderStatus.DRAFT);
        List<Order> orders = new ArrayList<Order>();
        for (Order order : allOrders)
        {
            if (order.getCartId() != currentCartId)
            {
                orders.add(order);
            }
        }

        // The first order is preselected. If the user confirms without tapping a row, the confirm
        // handler also falls back to index 0.
        int currentSelection = 0;
        builder.setTitle(R.string.main_lbl_order)
                .setSingleChoiceItems(new MyOrdersAdapter(this,
                    android.R.layout.select_dialog_singlechoice, orders),
                currentSelection,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which)
                    {
                        ListView lv = ((AlertDialog) dialog).getListView();
                        // The tapped index is stored as the list view's tag, because the confirm
                        // listener receives only the dialog and must read the choice back from
                        // there.
                        lv.setTag(which);

                    }
                }).setPositiveButton(R.string.alertTitleConfirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int i)
                    {
                        ListView lv = ((AlertDialog) d).getListView();
                        int index = 0;
                        if (lv.getTag() != null)
                            index = (Integer) lv.getTag();
                        Order base = (Order) lv.getAdapter().getItem(index);
                        if (base != null)
                        {
                            //Load selected order
                            TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
                            // If the DAL finds no cart for the chosen order, the current cart and
                            // list stay unchanged.
                            Cart cart = dal.getCart(base.getCartId());
                            if (cart != null)
                            {
                                CECTabletApp.setCurrentCart(cart);

                                refillCartListView();
                            }
                        }

                    }
                }).setNegativeButton(R.string.cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Renders each order's short display text into the CheckedTextView with id text1 of the given
     * row layout, so the rows work as single-choice dialog items. Recycled row views are reused.
     */
    private class MyOrdersAdapter extends ArrayAdapter<Order>
    {
        private LayoutInflater mInflater;
        /**
         * This default is always replaced by the constructor argument.
         */
        private int textViewResourceId = android.R.layout.simple_list_item_1;

        public MyOrdersAdapter(Context context, int textViewResourceId,
                List<Order> objects)
        {
            super(context, textViewResourceId, objects);
            // Uses the enclosing activity's getSystemService, not the context argument.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.textViewResourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            View row;
            if (null == view)
            {
                row = mInflater.inflate(textViewResourceId, null);
            }
            else
            {
                row = view;
            }

            Order order = getItem(position);

            //display as single choice list dialog check text
            CheckedTextView tv = (CheckedTextView) row.findViewById(android.R.id.text1);
            tv.setText(order.getShortDisplay());

            return row;
        }
    }

    //--------------------------------
    // Customer Information Views
    //--------------------------------
    private void showCustomerInfoAlertDialog()
    {
        // Shows the customer's details with two buttons: close, and history filtered by this
        // customer. The view from getCurrentCompanyView may be null, and the dialog is then built
        // with that null view.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getCurrentCompanyView();
        builder.setView(view);
        builder.setTitle(getString(R.string.menu_cart_customer_info));
        builder.setNegativeButton(getString(R.string.close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which)
                    {
                        dialog.dismiss();

                    }
                }).setPositiveButton(getString(R.string.main_lbl_history),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which)
                    {
                        // History opens with the customer code in the "_COMPANY_CODE_FILTER"
                        // extra. Without a current cart, the button only dismisses the dialog.
                        if (CECTabletApp.getCurrentCart() != null)
                        {
                            //Load history with filtered customer code
                            Intent intent = new Intent(OrderCartActivity.this,
                                    HistoryActivity.class);
                            intent.putExtra("_COMPANY_CODE_FILTER", CECTabletApp.getCurrentCart().getCustomerCode());
                            OrderCartActivity.this.startActivity(intent);
                        }
                        dialog.dismiss();

                    }
                });

        builder.show();
    }

    /**
     * Builds the customer details view for the current cart's customer. Returns null when there is
     * no cart, no company for the code, or no inflated view. Each field is filled only if its
     * TextView exists in the layout.
     */
    private View getCurrentCompanyView()
    {
        Cart cart = CECTabletApp.getCurrentCart();
        if (cart != null)
        {
            TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
            Company company = dal.getCompany(cart.getCustomerCode());
            if (company != null)
            {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                // The view is inflated with no parent, because the dialog builder adds it.
                View view = (View) inflater.inflate(
                        R.layout.order_cart_customer_info, null);

                if (view != null)
                {
                    TextView tv = null;
                    tv = (TextView) view.findViewById(R.id.editName);
                    if (tv != null)
                        tv.setText(company.getName());

                    tv = (TextView) view.findViewById(R.id.editInvAddr1);
                    if (tv != null)
                        tv.setText(company.getInvoiceAddress1());

                    tv = (TextView) view.findViewById(R.id.editInvAddr2);
                    if (tv != null)
                        tv.setText(company.getInvoiceAddress2());

                    tv = (TextView) view.findViewById(R.id.editZipcode);
                    if (tv != null)
                        tv.setText(company.getZipCode());

                    tv = (TextView) view.findViewById(R.id.editVille);
                    if (tv != null)
                        tv.setText(company.getCity());

                    tv = (TextView) view.findViewById(R.id.editCountryCode);
                    if (tv != null)
                        tv.setText(company.getCountryCode());

                    tv = (TextView) view.findViewById(R.id.editPaymentCode);
                    if (tv != null)
                        tv.setText(company.getPaymentMethodCode());

                    tv = (TextView) view.findViewById(R.id.editDiscountCode);
                    if (tv != null)
                        tv.setText(company.getInvoiceDiscCode());

                    tv = (TextView) view.findViewById(R.id.editCommercialCode);
                    if (tv != null)
                    {
                        //Commercial name to display
                        Login salesman = dal.getLogin(company.getCommercialCode());
                        // The name stays empty when no Login matches the commercial code. Example:
                        // code "12" with no match displays "12-".
                        String name = "";
                        if (salesman != null)
                        {
                            name = salesman.getName();
                        }

                        tv.setText(company.getCommercialCode() + "-" + name);
                    }

                    return view;
                }
            }
        }

        return null;
    }

}
