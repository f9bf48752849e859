/*
 * Shows each cart line as a row with a checkbox, the code, the description, the quantity, the unit
 * and total prices, the discount label and percentage, and minus and plus buttons. The checked
 * state lives in a map keyed by CartItem rather than in the views, so recycled rows restore it,
 * and a "check all" box overwrites the whole map. One shared click listener handles the buttons
 * and taps on the code or description. The buttons change the quantity in the app's current cart
 * by the product's sales unit and notify the listener, while the taps open a picture dialog.
 * constructor() must run before getView, since it sets the list, inflater and discount labels.
 */
package com.zalsatro.tablet.act.order;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.CartItem;
import com.zalsatro.tablet.model.Product;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class OrderCartMulticolumnListViewCustomAdapter extends ArrayAdapter<CartItem> {
	private final String LOG_TAG = this.getClass().getSimpleName();

    /**
     * Passed to refreshList, so every refresh in this adapter calls notifyDataSetChanged.
     */
    public static final boolean DEBUG = true;

	public static final int ORDER_PRODUCT_ASCENDING = 1;
	public static final int ORDER_PRODUCT_DESCENDING = 2;

	private LayoutInflater mInflater;
	private ArrayList<CartItem> data;
	private int layoutResource;
	/**
	 * An item with no entry counts as unchecked; entries are written by the check-all box and by
	 * row checkboxes.
	 */
	private HashMap<CartItem, Boolean> checkedList;
	private CheckBox checkAllBox;
    /**
     * Set by a row just before it unchecks the check-all box, so that box's listener skips the
     * clear-all that would otherwise uncheck every other row.
     */
    private Boolean cancelSetCheckedAll;
    Context mCtx;
    OrderCartListener mListener;

    /**
     * The same list goes to ArrayAdapter and to data, so the row count and the rows shown come
     * from one list.
     */
    public OrderCartMulticolumnListViewCustomAdapter(Context context, int textViewResourceId,
            ArrayList<CartItem> list, CheckBox checkAllBox, int sortId, OrderCartListener listener) {
        super(context, textViewResourceId, list);
        cancelSetCheckedAll = false;
        checkedList = new HashMap<CartItem, Boolean>();
        // Any other sort id falls back to ORDER_PRODUCT_ASCENDING.
        constructor(context,textViewResourceId,list,checkAllBox,sortId >=ORDER_PRODUCT_ASCENDING && sortId <=ORDER_PRODUCT_DESCENDING ? sortId : ORDER_PRODUCT_ASCENDING,listener);
    }
    
    public OrderCartMulticolumnListViewCustomAdapter(Context context, int textViewResourceId,
            ArrayList<CartItem> list, CheckBox checkAllBox, OrderCartListener listener) {
        super(context, textViewResourceId, list);
        cancelSetCheckedAll = false;
        checkedList = new HashMap<CartItem, Boolean>();
        constructor(context,textViewResourceId,list,checkAllBox,ORDER_PRODUCT_ASCENDING,listener);
    }
	
    /**
     * Shared initialisation for both constructors; also wires the "check all" box.
     */
    public void constructor(Context context, int textViewResourceId,
                            ArrayList<CartItem> list, CheckBox checkAllBox, int sortId,
                            OrderCartListener l) {
    	this.checkAllBox = checkAllBox;
    	data = list;
    	mListener = l;
    	mCtx = context;
    	discountArray = context.getResources().getStringArray(R.array.order_discount_list_text);
        mInflater = LayoutInflater.from(context);
        layoutResource = textViewResourceId;
        
        // An unchecked-to-checked change sets every item to true and the reverse sets every item
        // to false. The exception is a change started by a row, where the flag is consumed and
        // reset instead.
        checkAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (!cancelSetCheckedAll) {
					setCheckedAll(isChecked);
				} else {
					cancelSetCheckedAll = false;
				}
			}
        });
    }
    
    /**
     * The map is rebuilt from the current list, so items removed from the cart since the last call
     * lose their entries.
     */
    public void setCheckedAll(Boolean state) {
    	checkedList.clear();
    	for (CartItem b : data) {
    		checkedList.put(b,state);
    	}
    	refreshList(DEBUG);
    }

    public HashMap<CartItem, Boolean> getChecked() {
        return checkedList;
    }

	private void refreshCheckboxes() {
	}
	
	public void refreshList(Boolean really) {
		if (really) {
			notifyDataSetChanged();
			refreshCheckboxes();
		}
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View v = convertView;
        CartItem cartItem = null;

        if (v == null) {
            // The inflate has no parent, and the holder is stored in the tag so later recycles
            // skip the findViewById calls.
            v = mInflater.inflate(layoutResource, null);
            holder = new ViewHolder();
            holder.id = (TextView) v.findViewById(R.id.id);
            holder.column1 = (CheckBox) v.findViewById(R.id.column1);
            holder.column1o = (TextView) v.findViewById(R.id.column1o);
            holder.column2o = (TextView) v.findViewById(R.id.column2o);
            holder.column4o = (TextView) v.findViewById(R.id.column4o);
            holder.column6o = (TextView) v.findViewById(R.id.column6o);
            holder.column7o = (TextView) v.findViewById(R.id.column7o);
            holder.column8o = (TextView) v.findViewById(R.id.column8o);
            holder.column9o = (TextView) v.findViewById(R.id.column9o);

            // Increase/decrease quantity
            holder.btnDecreaseQty = (ImageButton) v.findViewById(R.id.btnQtyMinusOne);
            holder.btnIncreaseQty = (ImageButton) v.findViewById(R.id.btnQtyPlusOne);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // This must come before setChecked below. Otherwise the previous row's listener would fire
        // and record the new state against the old item, which the holder still holds until
        // setItem.
        holder.column1.setOnCheckedChangeListener(null);

        cartItem = data.get(position);
        if (cartItem != null) {
        	holder.id.setText(cartItem.getProductCode());
        	holder.id.setVisibility(View.VISIBLE);
            // Missing key gives false; for example, a new line added after a check-all shows
            // unchecked.
            boolean checked = checkedList.containsKey(cartItem) && checkedList.get(cartItem) ? true : false;
        	holder.column1.setChecked(checked);
        	holder.column1.setVisibility(View.VISIBLE);
            // "#0.00" always prints two decimals, so 3.5 becomes "3.50" before the euro sign is
            // appended.
            DecimalFormat f = new DecimalFormat("#0.00");

            // Reference
            holder.column1o.setText(cartItem.getProductCode());
            holder.column1o.setVisibility(View.VISIBLE);
            // The tag carries the row's item to the shared listener, which reads it back on click.
            holder.column1o.setTag(cartItem);
            holder.column1o.setOnClickListener(qtyModifierListener);
            
            // Description
            holder.column2o.setText(cartItem.getDescription());
            holder.column2o.setVisibility(View.VISIBLE);
            holder.column2o.setTag(cartItem);
            holder.column2o.setOnClickListener(qtyModifierListener);

            // Quantity
            holder.column4o.setText(Integer.toString(cartItem.getQty()));
            holder.column4o.setVisibility(View.VISIBLE);
            
            // Price unit
            holder.column6o.setText(f.format(cartItem.getUnitPrice())+" \u20ac");
            holder.column6o.setVisibility(View.VISIBLE);
            
            // Total price
            holder.column7o.setText(f.format(cartItem.getTotalPrice())+" \u20ac");
            holder.column7o.setVisibility(View.VISIBLE);
            
            // The type is an index into the discount labels, so it must be below their count; a
            // negative type means no discount and blanks both columns.
            if (cartItem.getDiscountType() >= 0) {
            	holder.column8o.setText(discountArray[cartItem.getDiscountType()]);
            	holder.column8o.setVisibility(View.VISIBLE);

            	// "%.0f" prints the percentage rounded to a whole number, e.g. 10.4 shows "10%".
            	holder.column9o.setText(String.format("%.0f",cartItem.getDiscountValue())+"%");
            	holder.column9o.setVisibility(View.VISIBLE);
            } else {
            	holder.column8o.setText("");
            	holder.column9o.setText("");
            }
            
            // Shipping line: quantity cannot be changed
            if ("PORT".compareTo(cartItem.getProductCode()) == 0) {
                // Clearing the tags and listeners as well as hiding the buttons keeps a recycled
                // row from acting on the item it showed before.
                holder.btnDecreaseQty.setVisibility(View.INVISIBLE);
                holder.btnIncreaseQty.setVisibility(View.INVISIBLE);
                holder.btnDecreaseQty.setTag(null);
                holder.btnIncreaseQty.setTag(null);
                holder.btnDecreaseQty.setOnClickListener(null);
                holder.btnIncreaseQty.setOnClickListener(null);
            } else {
                holder.btnDecreaseQty.setVisibility(View.VISIBLE);
                holder.btnIncreaseQty.setVisibility(View.VISIBLE);
                holder.btnDecreaseQty.setTag(cartItem);
                holder.btnIncreaseQty.setTag(cartItem);
                holder.btnDecreaseQty.setOnClickListener(qtyModifierListener);
                holder.btnIncreaseQty.setOnClickListener(qtyModifierListener);
            }

        	// Binds the holder to this row's item; the checkbox listener below reads it at click
        	// time, not at bind time.
        	holder.setItem(cartItem);
        }

        final ViewHolder holder1 = holder;
        holder.column1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				Log.d(LOG_TAG, "ID "+holder1.id.getText()+" clicked: "+isChecked);
	        	CartItem b = holder1.getItem();
	        	if (b != null) {
	        		checkedList.remove(b);
	        		checkedList.put(b, isChecked);
	        		// Check if one column1 is set to false and 
	        		// set checkAll to false
	        		if (!isChecked && checkAllBox.isChecked()) {
	        			cancelSetCheckedAll = true;
	        			checkAllBox.setChecked(false);
	        		}
	        	}
			}
        });
        
        return v;
    }
    
    /**
     * Static, so it is shared by all instances and reloaded from resources each time an adapter is
     * constructed.
     */
    private static String[] discountArray;
    
    private void showImagePopup(String sku) {
    	
        TabletSocadisSqliteDAL db = TabletSocadisSqliteDAL.getInstance();
        // The product is looked up in the local database by the line's code.
        Product prod = db.getProduct(sku);
        // A line with no product (the delivery fee "PORT") opens no picture.
        if (prod == null)
            return;

        String img = prod.getImage();

        String imgLink = CECTabletApp.getImageProvider().getImagePath(img);
        Log.i(LOG_TAG, "showImagePopup:" + imgLink);

        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
        builder.setTitle(sku);
        builder.setMessage("");

        LinearLayout linearLayout = new LinearLayout(mCtx);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView imageView = new ImageView(mCtx);
        // The image is requested at 400 by 400. If no bitmap comes back, the dialog still opens
        // with an empty image view under the code as title.
        Bitmap bmp = CECTabletApp.getImageProvider().getImage(prod.getImage(), 400, 400);
        if (bmp != null)
            imageView.setImageBitmap(bmp);
        linearLayout.addView(imageView);

        builder.setView(linearLayout);
        builder.show();

    }
    
	/**
	 * Works out the action from the clicked view's id and the item from its tag. Any click on a
	 * tagged view ends with a list refresh.
	 */
	private class ChangeQuantityListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				CartItem cartItem = (CartItem) v.getTag();
				if (cartItem != null) {
		            int unitSales = cartItem.getUnitSales();
		            int currentQty = cartItem.getQty();

		            switch (v.getId()) {
		            case R.id.btnQtyMinusOne:
		                // Decrease quantity only if > or = unitSales
		                if (cartItem.getQty() >= unitSales)
		                    changeQty(cartItem, (-1)*unitSales);
		                break;
		            case R.id.btnQtyPlusOne:
		                // Increase quantity only if stock available
		                TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		                // Stock is checked for the quantity after the step; for example, with
		                // quantity 12 and unit 6 it asks for 18.
		                if (dal.isAvailableStock(cartItem.getProductCode(), currentQty + unitSales)) {
		                    changeQty(cartItem, unitSales);
		                } else {
		                    DGUtil.toastBottom(mCtx, mCtx.getResources().getString(R.string.outofstock));
		                }
		                break;
		            case R.id.column1o:
		            case R.id.column2o:
		                // Show cart item image popup
		                showImagePopup(cartItem.getProductCode());
		                default:
		                    break;
		            }

		            // Update cart items list
		            refreshList(DEBUG);

	            }
			}
		}

		/**
		 * Nothing changes when no current cart exists. Otherwise the signed amount goes to the
		 * app's cart, and the listener is told afterwards, so mListener must be set.
		 */
		private void changeQty(CartItem cartItem, int qty) {
			Cart currentCart = CECTabletApp.getCurrentCart();
			if (currentCart != null) {
				CECTabletApp.addItemToCurrentCart(cartItem, qty);
				mListener.OnModifyCart();
			}
		}
		
	}

	private ChangeQuantityListener qtyModifierListener = new ChangeQuantityListener();

    private static class ViewHolder {
    	TextView id;
    	CheckBox column1;
        TextView column1o;
        TextView column2o;
        TextView column4o;
        TextView column6o;
        TextView column7o;
        TextView column8o;
        TextView column9o;

        // Quantity
        ImageButton btnDecreaseQty;
        ImageButton btnIncreaseQty;

        /**
         * The item this row currently shows, reassigned on every bind.
         */
        private CartItem item;
        
        public void setItem(CartItem item) { this.item = item; }
        public CartItem getItem() { return item; }
    }
    
}
