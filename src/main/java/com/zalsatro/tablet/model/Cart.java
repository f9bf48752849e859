/*
 * Tracks one customer order: an id, a company code, dates, a status and a linked list of CartItem
 * lines. Adding a Product builds the item, stamps it with the cart id, appends it, and then
 * assigns a discount type and percentage from the product's sales units and offer code. Totals
 * either add up each item's stored total or recompute a rounded value per line. Items keep the
 * cart id they were given when added, so a later setId does not update existing items.
 */
package com.zalsatro.tablet.model;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Cart {
    static String LOG_TAG = "Cart";
    private Long id;
    private Date startDate;
    private Date deliveryDate;
    String companyCode;
    private CartStatus status;
    List<CartItem> items;

    /**
     * A new cart starts at the current time, with status NOT_PLACED and no items.
     */
    public Cart(long id, String companyCode) {
        this.id = id;
        this.companyCode = companyCode;
        items = new LinkedList<CartItem>();
        startDate = Calendar.getInstance().getTime();
        status = CartStatus.NOT_PLACED;
    }

    public long getId() {
        return id;
    }

    public void setId(long pId) {
        id = pId;
    }

    public int getCount() {
        return items.size();
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date pStartDate) {
        startDate = pStartDate;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date pDelieveryDate) {
        deliveryDate = pDelieveryDate;
    }

    public CartStatus getStatus() {
        return status;
    }

    public void setStatus(CartStatus pStatus) {
        status = pStatus;
    }

    public String getCustomerCode() {
        return companyCode;
    }

    /**
     * This variant sets no discount and no price details, so the item keeps discount 0 and a zero
     * price.
     */
    public CartItem addNewItem(String productCode, int qty){
        CartItem cartItem = new CartItem(productCode, qty);
        cartItem.setCartId(this.id);
        items.add(cartItem);
        return cartItem;
    }

    public CartItem addNewItem(Product product, int qty) {
        CartItem cartItem = new CartItem(product, qty);
        cartItem.setCartId(this.id);
        items.add(cartItem);
        // The discount is applied after the item is built, so CartItem's constructor has already
        // priced it with discount type 0.
        setCardItemDiscount(cartItem, product);
        return cartItem;
    }

    /**
     * Chooses a sales-unit discount type first: 14 when the quantity divides evenly by salesUnit1,
     * otherwise 15 when it divides evenly by salesUnit2. For example, with units 12 and 6, qty 18
     * gives 18 % 12 = 6, then 18 % 6 = 0, so the type is 15. A matching offer code then overwrites
     * the type and sets the group percentage.
     */
    private void setCardItemDiscount(CartItem catItem, Product p) {
        if (p != null) {
            int salesUnit1 = p.getSalesUnit1Int();
            int salesUnit2 = p.getSalesUnit2Int();
            int salesUnit = p.getSalesUnitInt();

            int QtePanier = catItem.getQty();
            int discountType = 0;

            if (salesUnit1 > 0 && QtePanier % salesUnit1 == 0)
            {
                discountType = 14;
                catItem.setDiscountType(discountType, salesUnit1, salesUnit2);
            }
            else if (salesUnit2 > 0 && QtePanier % salesUnit2 == 0)
            {
                discountType = 15;
                catItem.setDiscountType(discountType, salesUnit1, salesUnit2);
            }
            else if (salesUnit > 0)
            {
                if (QtePanier % salesUnit != 0)
                {
                    // quantity not a multiple of the sales unit: left unchanged
                }
            }

            String offer = p.getOffer();
            // Offer codes map as L→10, DS→11, P→12, SE→13, DDS→18; any other code keeps the
            // sales-unit result and sets no percentage.
            if (offer.equals("P") || offer.equals("DS") || offer.equals("DDS") || offer.equals("L") || offer.equals("SE"))
            {
                int prt = p.getItemDiscGroupPercentage();
                discountType = 0;
                if (offer.equals("L")) discountType = 10;
                if (offer.equals("DS")) discountType = 11;
                if (offer.equals("P")) discountType = 12;
                if (offer.equals("SE")) discountType = 13;
                if (offer.equals("DDS")) discountType = 18;

                catItem.setDiscountType(discountType, salesUnit1, salesUnit2);
                catItem.setDiscountValue(prt);
            }
        } // if(p!= null)
    }

    /**
     * CartItem does not override equals, so only the same instance is removed; an item not in the
     * cart is ignored.
     */
    public void removeItem(CartItem item){
        if(items.contains(item)) items.remove(item);
    }

    public Iterator<CartItem> getItems() {
        return items.iterator();
    }

    /**
     * Returns the first item whose product code equals key, or null when none matches.
     */
    public CartItem getItem(String key) {
        CartItem result = null;
        Iterator<CartItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            CartItem citem = iterator.next();
            if (key.compareTo(citem.getProductCode()) == 0) {
                result = citem;
                break;
            }
        }
        return result;
    }

    /**
     * Adds up each item's stored total, which already has its discount applied.
     */
    public double getTotal()
    {
        double total = 0.0;
        Iterator<CartItem> listItems = getItems();
        if (listItems != null) {
            while (listItems.hasNext()) {
                CartItem citem = listItems.next();
                total += citem.getTotalPrice();
            }
        }
        return total;
    }

    public void display(){
        Log.i(LOG_TAG, "Cart id"+ getId()+" total:"+ getTotal());
    }

    /**
     * Recomputes each line as qty × unit price × (100 − discount), rounds that to a whole number
     * and divides by 100. For example, 3 × 2.50 × 90 = 675 gives 6.75.
     */
    public double getTotalPrice() {
        double total = 0.0;
        Iterator<CartItem> listItems = getItems();
        if (listItems != null) {
            while (listItems.hasNext()) {
                CartItem citem = listItems.next();
                double cleft = citem.getQty() * citem.getUnitPrice() * (100.0d - citem.getDiscountValue());
                total += Math.round(cleft) / 100.0d;
            }
        }
        return total;
    }

    /**
     * Uses the same matching rule as getItem but returns whether a match exists.
     */
    public boolean isProductInsideCart(String skuProduct) {
        Iterator<CartItem> items = getItems();

        while (items.hasNext()) {
            CartItem citem = items.next();
            if(skuProduct.compareTo(citem.getProductCode())==0) {
                return true;
            }
        }
        return false;
    }
}
