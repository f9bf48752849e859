/*
 * Holds one cart line: product code, quantity, sales unit, unit price, discount type and
 * percentage, and a cached total. The Product constructor fills in the description and sales unit,
 * then prices the line through updatePriceDetails. Later setters change single fields and call
 * updateTotalPrice to refresh the cached total. setDiscountType changes only the type and
 * unitSales and does not re-price the line.
 */
package com.zalsatro.tablet.model;

import android.util.Log;

public class CartItem {
	static String LOG_TAG = "CartItem";
    private String productCode;
    private String description;

    private int qty;
    private double unitPrice;
    private double totalPrice;
    /**
     * Items per sales step, chosen by setUnitSales; it stays 0 until that method runs.
     */
    private int unitSales = 0;
    private int totalQty; // Quantité totale en nombre d'article

    private String salesUnit;
    private int salesUnitInt;  //Conversion sales unit (string) to integer

    private int discountType;
    private double discountValue; //Pourcentage Discount value
    private long orderCartId;
	
    public void display(){
        Log.i(LOG_TAG, "productCode:"+productCode+" qty:"+qty+" salesUnit:"+ salesUnit);
    }
    
    /**
     * Items built from a code alone have no price, description or sales unit, so their totals stay
     * 0 until those are set.
     */
    public CartItem(String productCode, int qty){
        this.productCode = productCode;
        this.qty = qty;
        this.discountType = 0;
        this.discountValue = 0.0d;
    }
    
    public  CartItem(Product product, int qty) {
        this.productCode = product.getSku();
        this.qty = qty;
        this.description = product.getShortDescription();
        // The sales unit must be parsed before updatePriceDetails runs, because that method uses
        // salesUnitInt to compute totalQty.
        setSalesUnit(product.getSalesUnit());
        this.discountType = 0;
        this.discountValue = 0.0d;
        updatePriceDetails(product);
    }

    public void setProductCode(String newProductCode){
        this.productCode = newProductCode;
    }

    public String getProductCode(){
        return productCode;
    }

    public int getQty() {
        return qty;
    }

    /**
     * Does nothing when the quantity is unchanged, even if unitPrice differs; otherwise it
     * refreshes totalQty, the unit price and the total.
     */
    public void setQty(int newQty, double unitPrice) {
        if (qty != newQty)
        {
            qty = newQty;
            totalQty = qty * salesUnitInt;
            if (getUnitPrice() != unitPrice)
            {
                setUnitPrice(unitPrice);
            }
            updateTotalPrice();
        }
    }

    public Long getCartId() {
        return orderCartId;
    }

    public void setCartId(Long pCartId) {
        orderCartId = pCartId;
    }

    public String getDescription(){
        return description;
    }

    public void setDescription(String newDescription){
        this.description = newDescription;
    }

    /**
     * For example, 4 × 5.0 with a 25 percent discount gives 20 × 75 / 100 = 15.0.
     */
    public void updateTotalPrice()
    {
        totalPrice = qty * unitPrice;

        if (discountValue != 0.0d)
        {
            totalPrice = (totalPrice * (100 - discountValue)) /100.0d;
        }
    }


    /**
     * A null product leaves every field unchanged. Discount types 1, 7, 8, 9, 11 and 12 take the
     * base price and the other types take the quantity price, but offers DS, P and DDS always
     * force the base price.
     */
    public void updatePriceDetails(Product product)
    {
        if (product != null)
        {
            totalQty = qty * salesUnitInt;
            if (discountType == 1 || discountType == 7 || discountType == 8 || discountType == 9 || discountType == 11 || discountType == 12)
            {
                this.unitPrice = product.getPrice();
            }
            else
            {
                this.unitPrice = product.getPrice(qty);
            }

            if (product.getOffer().equals("DS") || product.getOffer().equals("P") || product.getOffer().equals("DDS")) {
                this.unitPrice = product.getPrice();
            }

            totalPrice = qty * unitPrice;
    
            if (discountValue != 0.0d) {
                totalPrice = (totalPrice * (100 - discountValue)) / 100.0d;
            }

            // Refreshes unitSales from the product's two sales units using the current discount
            // type.
            setUnitSales(product.getSalesUnit1Int(),product.getSalesUnit2Int());
        }
    }
     
    public String getSalesUnit() {        
        return salesUnit;
    }
    
    /**
     * An empty, null or non-numeric unit leaves salesUnitInt at 0, which makes totalQty 0; "12"
     * gives 12.
     */
    public void setSalesUnit(String newSalesUnit){
            salesUnit = newSalesUnit;
            salesUnitInt = 0;

            if (newSalesUnit != null && newSalesUnit.length() > 0)
            {
                try
                {
                    salesUnitInt = Integer.parseInt(newSalesUnit);
                }
                catch (NumberFormatException e)
                {
                    Log.i(LOG_TAG, "salesunit Erreur unit sales conversion");
                }
            }
    }

	public int getTotalQty() {
		return totalQty;
	}
    
    public double getUnitPrice(){
        return unitPrice;
    }    

    public void setUnitPrice(double newUnitPrice) {
        this.unitPrice = newUnitPrice;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType, int salesUnit1, int salesUnit2) {
        this.discountType = discountType;

        setUnitSales(salesUnit1, salesUnit2);
    }

    public double getDiscountValue() {
        return discountValue;
    }

    /**
     * Setting the same value does nothing; a new value recomputes the total from the current
     * unitPrice.
     */
    public void setDiscountValue(double d) {
        if (discountValue != d)
        {
            discountValue = d;
            updateTotalPrice();
        }
    }

    /**
     * Starts from the parsed sales unit; type 1, 2 or 3 forces 1, type 14 uses salesUnit1 and type
     * 15 uses salesUnit2. For example, type 14 with units 12 and 6 gives 12.
     */
    private void setUnitSales(int salesUnit1, int salesUnit2)
    {
        unitSales = salesUnitInt;

        if (getDiscountType() == 1) {
            unitSales = 1;
            Log.i("Cart", "SPECIAL -> unit sales="+unitSales);
        } else if (getDiscountType() == 2 || getDiscountType() == 3) {
            unitSales = 1;
            Log.i("Cart", "DECONDTIONNNEMENT ou ECHANGE -> unit sales="+unitSales);
        } else if (getDiscountType() == 14) {
            unitSales = salesUnit1;
            Log.i("Cart", "CARTON -> unit sales="+unitSales);
        } else if (getDiscountType() == 15) {
            unitSales = salesUnit2;
            Log.i("Cart", "MULTIPLE -> unit sales="+unitSales);
        }
    }

    public int getUnitSales() {
        return unitSales;
    }
}
