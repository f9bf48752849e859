/*
 * Holds the fields shared by catalogue items. The SKU is fixed at construction, and every other
 * field is set through setters or directly by the subclass in the same package. Besides plain
 * accessors, it derives three values: the list of image files from image and imagecount, a
 * discount percentage from the item discount group, and whether the item counts as in stock. The
 * last two read global app state from CECTabletApp, namely the German-login flag and the
 * show-all-products flag. Their results can therefore change while the product itself stays the
 * same.
 */
package com.zalsatro.tablet.model;

import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;

public class ProductBase {
    static final String LOG_TAG = "ProductBase";
    private Integer priority;
    private Integer priorityCatalog;

    String sku;
    String name;
    boolean imageFetched;
    String image;
    String shortDescription;
    String showroomCategory;
    String showroomSubCategory;
    String category;
    String subCategory;
    String familyCategory;
    String familySubCategory;
    /**
     * A boxed Double that stays null until set, for example when the price on a price/stock row
     * fails to parse.
     */
    Double price;
    String productType;
    String description;
    Dimensions dimension;
    String webCategory;
    String webSubCategory;
    /**
     * offer and the fields above it are package-private, and Product reads offer and price
     * directly.
     */
    String offer;
    private String itemDiscGroup;
    private String stockState;
    private Integer imagecount;
    private String state;

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer prio) {
        priority = prio;
    }

    public Integer getPriorityCatalog() {
        return priorityCatalog;
    }

    public void setPriorityCatalog(Integer prio) {
        priorityCatalog = prio;
    }

    /**
     * sku has no setter in this class, so it is set only here.
     */
    public ProductBase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public boolean getImageFetched() {
    	return imageFetched;
    }
    
    public void setImageFetched(boolean fetched) {
    	this.imageFetched = fetched;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getShowroomCategory() {
        return showroomCategory;
    }

    public void setShowroomCategory(String category) {
        this.showroomCategory = category;
    }

    public String getShowroomSubCategory() {
        return showroomSubCategory;
    }

    public void setShowroomSubCategory(String subCategory) {
        this.showroomSubCategory = subCategory;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Dimensions getDimension() {
        return dimension;
    }

    public void setDimension(Dimensions dimension) {
        this.dimension = dimension;
    }

    public String getWebCategory() {
        return webCategory;
    }

    public void setWebCategory(String webCategory) {
        this.webCategory = webCategory;
    }

    public String getWebSubCategory() {
        return webSubCategory;
    }

    public void setWebSubCategory(String webSubCategory) {
        this.webSubCategory = webSubCategory;
    }

    public String getFamilyCategory() {
        return familyCategory;
    }

    public void setFamilyCategory(String familyCategory) {
        this.familyCategory = familyCategory;
    }

    public String getFamilySubCategory() {
        return familySubCategory;
    }

    public void setFamilySubCategory(String familySubCategory) {
        this.familySubCategory = familySubCategory;
    }
    
    public Integer getImagecount() {
		return imagecount;
	}

	public void setImagecount(Integer imagecount) {
		this.imagecount = imagecount;
	}
	
	/**
	 * Splits image on "/" when imagecount is at least 1, so "A.JPG/B.JPG" gives two names. A count
	 * of 0 or less returns image unchanged as a one-element array. imagecount must be set before
	 * the call, because the Integer is unboxed in the comparison.
	 */
	public String[] getImageList(){
		if(this.imagecount >= 1){
			return this.getImage().split("/");
		}else{
			return new String[] {this.getImage()};
		}
		
	}

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getItemDiscGroup() {
        return itemDiscGroup;
    }

    public void setItemDiscGroup(String itemDiscGroup) {
        this.itemDiscGroup = itemDiscGroup;
    }

    public String getStockState() {
        return stockState;
    }

    public void setStockState(String stockState) {
        this.stockState = stockState;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Strips every "S" and "R" from the group code and parses the rest, so "S15" gives 15, or 35
     * for a German login, which adds 20. A code that still fails to parse is logged and gives 0.
     * The extra 20 is added only after a successful parse.
     */
    public int getItemDiscGroupPercentage() {
        int ret = 0;

        if (itemDiscGroup != null && itemDiscGroup.length() > 0) {
            String s = itemDiscGroup.replace("S", "").replace("R", "");
            try {
                ret = Integer.parseInt(s);   
                if (CECTabletApp.isCurrentLoginGerman()) {
                    // add 20% 
                    ret += 20;
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "getItemDiscGroupPercentage parseint exception " + e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Everything counts as in stock while the show-all flag is on. Otherwise a null stock state
     * means not in stock. A known stock state hides the product only when the stock state is
     * "Rupture" and the state is "NR" together, so "Rupture" with state "ACTIF" still counts as in
     * stock.
     */
    public boolean isInStock() {
        boolean ret = false;

        if (CECTabletApp.getShowAllProductsFlag())
            ret = true;
        else {
            if (getStockState() == null)
                ret = false;
            else
                ret = !("Rupture".equals(getStockState()) && "NR".equals(getState()));
        }

        return ret;
    }
}
