/*
 * Holds one catalogue article and builds it from two kinds of ERP CSV rows. fromCsvLineERPArticle
 * fills descriptive, category, image, tax and sales-unit fields from an article row.
 * fromCsvLineERPPrixStock fills the base price, up to three quantity price tiers and stock data
 * from a price/stock row. Both factories return null for rows they reject, so callers must handle
 * null. The tiers in priceTiers combine with the inherited base price in getPrice, getLowestPrice
 * and the first-tier helpers. Sales-unit strings are kept raw and turned into integers on demand,
 * giving 0 for empty or non-numeric values.
 */
package com.zalsatro.tablet.model;

import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.services.TranslationService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Product extends ProductBase {
    static final String LOG_TAG = "Product";

    String type;
    String website;
    String metaDescription;
    String metaKeyword;
    String metaTitle;
    String imageLabel;
    String material;
    String colorFilter;
    /**
     * Created with the object so that addPriceTier can add tiers straight after construction
     * without a null check.
     */
    PriceTiers priceTiers = new PriceTiers();
    Capacity capacity;
    String productLine;
    String salesUnit;
    private String salesUnit1;
    private String salesUnit2;
    private String salesUnit3;
    private Date stockAvail;
    private Integer stockNewQty;
    private Integer stockQty;
    private String assortment;
    private String EAN;
    private String taxName;
    private String taxType;
    private String taxCode;

    public Product(String sku) {
        super(sku);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getMetaDescription() {
        return metaDescription;
    }

    public void setMetaDescription(String metaDescription) {
        this.metaDescription = metaDescription;
    }

    public String getMetaKeyword() {
        return metaKeyword;
    }

    public void setMetaKeyword(String metaKeyword) {
        this.metaKeyword = metaKeyword;
    }

    public String getMetaTitle() {
        return metaTitle;
    }

    public void setMetaTitle(String metaTitle) {
        this.metaTitle = metaTitle;
    }

    public String getImageLabel() {
        return imageLabel;
    }

    public void setImageLabel(String imageLabel) {
        this.imageLabel = imageLabel;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getColorFilter() {
        return colorFilter;
    }

    public void setColorFilter(String colorFilter) {
        this.colorFilter = colorFilter;
    }

    public PriceTiers getPriceTiers() {
        return priceTiers;
    }

    public void setPriceTiers(PriceTiers priceTiers) {
        this.priceTiers = priceTiers;
    }

    public Capacity getCapacity() {
        return capacity;
    }

    public void setCapacity(Capacity capacity) {
        this.capacity = capacity;
    }

    @Override
    public String getOffer() {
        return offer;
    }

    /**
     * Maps the offer code to a display label, so "DS" gives "Déstockage". A null offer gives null,
     * and any code outside the five known ones gives "?".
     */
    public String getOfferStr() {
        String str = null;

        if (offer != null) {
            if (offer.equals("P")) {
                str = "Promo";
            } else if (offer.equals("L")) {
                str = "Lot";
            } else if (offer.equals("DS")) {
                str = "Déstockage";
            } else if (offer.equals("DDS")) {
                str = "DDéstockage";
            } else if (offer.equals("SE")) {
                str = "Série";
            } else {
                str = "?";
            }
        }

        return str;
    }

    @Override
    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getProductLine() {
        return productLine;
    }

    public void setProductLine(String productLine) {
        this.productLine = productLine;
    }

    public String getSalesUnit() {
        return salesUnit;
    }

    public void setSalesUnit(String salesUnit) {
        this.salesUnit = salesUnit;
    }

    /**
     * Joins title, keyword and description with CRLF line breaks. StringBuilder writes a null
     * field as the text "null". Rows built by fromCsvLineERPArticle set all three fields to empty
     * strings, which yields just two line breaks.
     */
    public String getMetaInfo() {
        StringBuilder sb = new StringBuilder();

        sb.append(getMetaTitle());
        sb.append("\r\n");
        sb.append(getMetaKeyword());
        sb.append("\r\n");
        sb.append(getMetaDescription());

        return sb.toString();
    }

    /**
     * Adds a tier only when both strings are non-empty and parse as an int quantity and a double
     * price. A non-numeric pair is logged and dropped, and a null or empty pair is dropped
     * silently, so a bad tier never aborts the row.
     */
    private void addPriceTier(String qty, String price) {
        if (qty != null && qty.length() > 0 && price != null && price.length() > 0) {
            boolean parsable = true;
            try {
                Integer.parseInt(qty);
                Double.parseDouble(price);
            } catch(NumberFormatException e) {
                parsable = false;
            }
            if (!parsable) {
                Log.i("addPriceTier", "qty:" + qty + " price:" + price + " parsable:" + parsable);
            }
            if (parsable)
                priceTiers.addTier(Integer.parseInt(qty), Double.parseDouble(price));
        }
    }

    /**
     * Reads the quantity from column 14 and the price from column 15 of a raw CSV row, so the
     * array needs at least 16 entries. Unlike the private overload, it does not catch parse
     * errors, so a non-numeric value throws NumberFormatException to the caller.
     */
    public void addPriceTier(String[] nextLine) {
        String qty = nextLine[14];
        String price = nextLine[15];
        if (qty != null && qty.length() > 0 && price != null && price.length() > 0) {
            priceTiers.addTier(Integer.parseInt(qty), Double.parseDouble(price));
        }
    }

    /**
     * Picks the last tier key that qty reaches, in the order getTiers yields them, and returns
     * that tier's price. If no tier is reached, it returns the base price. With tiers 10 at 9.0
     * and 50 at 8.0 in ascending order, qty 30 ends at level 10 and returns 9.0, while qty 5 keeps
     * level 0 and returns the base price.
     */
    public double getPrice(int qty) {
        PriceTiers tiers = getPriceTiers();
        int currentLevel = 0;

        for (Map.Entry<Integer, Double> e : tiers.getTiers()) {
            if (qty >= e.getKey())
                currentLevel = e.getKey();
        }

        if (currentLevel == 0) {
            return price;
        } else {
            return priceTiers.get(currentLevel);
        }
    }
    /**
     * Builds a product from an ERP article row read by fixed column positions up to 45, so the
     * array must hold at least 46 entries. A row gives null when its state column 29 is neither
     * "ACTIF" nor "NR". It also gives null when the row's collection is on the skip list and the
     * current login is German. A non-null translateService translates the category, subcategory
     * and description texts; otherwise the raw column values are stored.
     */
    public static Product fromCsvLineERPArticle(String[] values, TranslationService translateService) {

        // [DE] Liste des noms de colelction à skipper.
        List<String> collectionNameToSkipDE =
                Arrays.asList("LA HACIENDA", "FUSION", "NOMLILO", "SCENARIO", "TREE");

        // Column 29 must be non-null here, because equals is called on it directly.
        if (!(values[29].equals("ACTIF") || values[29].equals("NR"))){
            return null;
        }

        Product res = new Product(values[0]);

        // The name is the SKU itself; no separate name column is read.
        res.setName(values[0]);

        setProperDescriptionFields(res, values, translateService);

        res.setItemDiscGroup(values[4]);
        res.setSalesUnit(values[8]);
        res.setEAN(values[9]);
        res.setCategory(translateService != null?translateService.get(values[10]):values[10]);
        res.setSubCategory(translateService != null?translateService.get(values[11]):values[11]);
        // The showroom, web and family categories all copy column 10. Only the family subcategory
        // comes from column 12 instead of column 11.
        res.setShowroomCategory(translateService != null?translateService.get(values[10]):values[10]);
        res.setShowroomSubCategory(translateService != null?translateService.get(values[11]):values[11]);
        res.setWebCategory(translateService != null?translateService.get(values[10]):values[10]);
        res.setWebSubCategory(translateService != null?translateService.get(values[11]):values[11]);
        res.setFamilyCategory(translateService != null?translateService.get(values[10]):values[10]);
        res.setFamilySubCategory(translateService != null?translateService.get(values[12]):values[12]);
        // An empty image column means one image named after the SKU, so SKU "A1" gives "A1.JPG"
        // with a count of 1.
        if(values[13].equals("")){
            res.setImage(values[0]+".JPG");
            res.setImagecount(1);
        }else{
            // Column 13 holds file names separated by slashes, and the count is the number of
            // pieces. String.split drops trailing empty strings, so a value made only of slashes,
            // such as "/", gives zero pieces; the count is then forced to 1.
            String[] imgs = values[13].split("/");
            int ct = imgs.length;
            if(ct == 0) {
                ct = 1;
            }
            res.setImagecount(ct);
            res.setImage(values[13]);
        }
        res.setMaterial(values[18]);
        res.setColorFilter(values[19]);
        res.setDimension(new Dimensions(values[20],values[21],values[22],values[23]));
        res.setCapacity(new Capacity(values[24]));
        res.setOffer(values[25]);
        res.setProductLine(values[26]);

        String collection = values[27];

        // This check runs after most fields are set, but a match still discards the whole product
        // by returning null. Collection column 27 itself is never stored.
        if(CECTabletApp.isCurrentLoginGerman() && collectionNameToSkipDE.contains(collection)) {
            Log.i("SKIP DE", values[0] +": fait parti de la collection :"+collection);
            return null;
        }

        res.setAssortment(values[28]);
        res.setState(values[29]);
        res.setSalesUnit1(values[32]);
        res.setSalesUnit2(values[33]);
        res.setSalesUnit3(values[34]);
        res.setTaxType(values[35]);
        res.setTaxName(values[40]);
        res.setTaxCode(values[41]);
        // Priority columns 44 and 45 are optional. An empty or unparsable value only logs and
        // leaves that priority null.
        if (values[44] != null && values[44].length() > 0)
            try {
                res.setPriority(Integer.parseInt(values[44]));
            } catch (Exception e) {
                Log.e(LOG_TAG, "fromCsvLineERPArticle parseInt/setPriority:" + e.getMessage());
            }
        if (values[45] != null && values[45].length() > 0)
            try {
                res.setPriorityCatalog(Integer.parseInt(values[45]));
            } catch (Exception e) {
                Log.e(LOG_TAG, "fromCsvLineERPArticle parseInt/setPriorityCatalog:" + e.getMessage());
            }

        // valeurs supprimées
        res.setType("");
        res.setWebsite("");
        res.setMetaDescription("");
        res.setMetaKeyword("");
        res.setMetaTitle("");

        return res;
    }

    /**
     * Chooses which columns supply the short and long descriptions from the default locale's
     * language. English uses columns 2 and 39, German uses 42 and 43, and any other language uses
     * French columns 1 and 38. Each field falls back on its own: German falls back to English and
     * then French, and English falls back to French. A German row with empty 42 but filled 2 takes
     * its short text from 2, and with 43 and 39 both empty takes its long text from 38. The chosen
     * text is translated afterwards when ts is non-null.
     */
    private static void setProperDescriptionFields(Product product, String[] values, TranslationService ts) {

        int colShortDescFR = 1;
        int colDescFR = 38;
        int colShortDescEN = 2;
        int colDescEN = 39;
        int colShortDescDE = 42;
        int colDescDE = 43;
        int shortDescriptionIndex = colShortDescFR;
        int descriptionIndex = colDescFR;

        // FR by default

        // Get current language from locale.
        String currentLang = Locale.getDefault().getLanguage();

        if (currentLang != null && currentLang.length() > 0){
            if (currentLang.compareToIgnoreCase("en")==0){
                // EN version.
                shortDescriptionIndex = colShortDescEN;
                descriptionIndex = colDescEN;

                // Fallback to FR if empty
                if(values[shortDescriptionIndex] == null || values[shortDescriptionIndex].length()==0){
                    shortDescriptionIndex = colShortDescFR;
                }

                // Fallback to FR if empty
                if(values[descriptionIndex] == null || values[descriptionIndex].length()==0){
                    descriptionIndex = colDescFR;
                }
            } else if (currentLang.compareToIgnoreCase("de")==0){
                // DE version.
                shortDescriptionIndex = colShortDescDE;
                descriptionIndex = colDescDE;

                // Fallback to EN if empty
                if(values[shortDescriptionIndex] == null || values[shortDescriptionIndex].length()==0){
                    shortDescriptionIndex = colShortDescEN;
                }

                // Fallback to EN if empty
                if(values[descriptionIndex] == null || values[descriptionIndex].length()==0){
                    descriptionIndex = colDescEN;
                }

                // Fallback to FR if empty
                if(values[shortDescriptionIndex] == null || values[shortDescriptionIndex].length()==0){
                    shortDescriptionIndex = colShortDescFR;
                }

                // Fallback to FR if empty
                if(values[descriptionIndex] == null || values[descriptionIndex].length()==0){
                    descriptionIndex = colDescFR;
                }
            }
        }

        product.setShortDescription(ts != null?ts.get(values[shortDescriptionIndex]):values[shortDescriptionIndex]);
        product.setDescription(ts != null?ts.get(values[descriptionIndex]):values[descriptionIndex]);
    }

    /**
     * Builds a product that carries only the SKU, price, tiers and stock data from a price/stock
     * row. A row with an empty price column 1 gives null. A parse failure in any optional column
     * is logged and leaves that field null, without rejecting the row.
     */
    public static Product fromCsvLineERPPrixStock(String[] values) {

        // Stock availability text is day/month/two-digit-year. A new parser is created for each
        // call, so no parser instance is shared between calls.
        SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yy", Locale.FRENCH);

        if(values[1] == null || values[1].equals("")){
            return null;
        }
        Product res = new Product(values[0]);

        if (values[1] != null && values[1].length() > 0)
            try {
                // If the price fails to parse, the product is still returned, with a null price.
                res.setPrice(Double.parseDouble(values[1]));
            } catch (Exception e) {
                Log.e(LOG_TAG, "fromCsvLineERPPrixStock parseDouble/setPrice " + e.getMessage());
            }

        // Each tier pairs a quantity with a price, and the price column comes before its quantity:
        // columns 4 and 3, 6 and 5, and 8 and 7. That gives at most three tiers.
        res.addPriceTier(values[4], values[3]);
        res.addPriceTier(values[6], values[5]);
        res.addPriceTier(values[8], values[7]);

        res.setStockState(values[9]);

        if (values[10] != null && values[10].length() > 0)
            try {
                res.setStockQty(Integer.parseInt(values[10]));
            } catch (Exception e) {
                Log.e(LOG_TAG, "fromCsvLineERPPrixStock parseInt/setStockQty:" + e.getMessage());
            }

        if (values[11] != null && values[11].length() > 0)
            try {
                Date d = parser.parse(values[11]);
                res.setStockAvail(d);
            } catch (ParseException e) {
                Log.e(LOG_TAG, "fromCsvLineERPPrixStock getDate/setStockAvail" + e.getMessage());
            }

        if (values[12] != null && values[12].length() > 0)
            try {
                res.setStockNewQty(Integer.parseInt(values[12]));
            } catch (Exception e) {
                Log.e(LOG_TAG, "fromCsvLineERPPrixStock parseInt/setStockNewQty" + e.getMessage());
            }

        return res;
    }

    /**
     * Returns the smallest of the base price and every tier price, so a base of 10.0 with tiers at
     * 9.0 and 8.0 gives 8.0. With no tiers it is simply the base price.
     */
    public Double getLowestPrice() {
        Double low = getPrice();
        PriceTiers pt = getPriceTiers();

        for (Map.Entry<Integer, Double> entry : pt.getTiers()) {
            Double value = entry.getValue();

            if (value < low)
                low = value;
        }

        return low;
    }

    /**
     * Returns the price of the first tier that getTiers yields, or the base price when there are
     * no tiers. The counter only marks the first entry, so later tiers are ignored.
     */
    public Double getQuantitavePrice() {
        int i = 1;
        Double quant = getPrice();
        PriceTiers pt = getPriceTiers();

        for (Map.Entry<Integer, Double> entry : pt.getTiers()) {
            Double value = entry.getValue();

            if (i == 1)
                quant = value;
            i++;
        }

        return quant;
    }

    /**
     * Gives the percentage saved by the first tier against the base price. A base of 10.0 with a
     * first tier at 8.0 gives (10 - 8) * 100 / 10 = 20.0. With no tiers it stays 0.0.
     */
    public Double getQuantitavePercentage() {
        int i = 1;
        Double unitPrice = getPrice();
        Double prt = 0.0;
        PriceTiers pt = getPriceTiers();

        for (Map.Entry<Integer, Double> entry : pt.getTiers()) {
            Double value = entry.getValue();

            if (i == 1)
                prt = (unitPrice - value) * 100 / unitPrice;
            i++;
        }

        return prt;
    }

    public Integer getStockQty() {
        return stockQty;
    }

    public void setStockQty(Integer stockQty) {
        this.stockQty = stockQty;
    }

    public Date getStockAvail() {
        return stockAvail;
    }

    public void setStockAvail(Date stockAvail) {
        this.stockAvail = stockAvail;
    }

    public Integer getStockNewQty() {
        return stockNewQty;
    }

    public void setStockNewQty(Integer stockNewQty) {
        this.stockNewQty = stockNewQty;
    }

    /**
     * Logs a few identifying and tax fields for debugging; any unset value prints as null.
     */
    public void display() {
        Log.i(LOG_TAG, "Product: " + getSku() + " material:" + getMaterial() + " metatitle:" + getMetaTitle() + " WebSubCategory:" + getWebSubCategory());
        Log.i(LOG_TAG, "Tax: code:" + getTaxCode() + " name: " + getTaxName() + " type: " + getTaxType());
    }

    public String getSalesUnit1() {
        return salesUnit1;
    }

    public void setSalesUnit1(String salesUnit1) {
        this.salesUnit1 = salesUnit1;
    }

    public String getSalesUnit2() {
        return salesUnit2;
    }

    public void setSalesUnit2(String salesUnit2) {
        this.salesUnit2 = salesUnit2;
    }

    public String getSalesUnit3() {
        return salesUnit3;
    }

    public void setSalesUnit3(String salesUnit3) {
        this.salesUnit3 = salesUnit3;
    }

    /**
     * Converts the raw sales unit to an int, so "6" gives 6. It returns 0 when the value is null,
     * empty or not a plain integer.
     */
    public Integer getSalesUnitInt() {
        int ret = 0;

        if (salesUnit != null && salesUnit.length() > 0)
            try {
                ret = Integer.parseInt(salesUnit);
            } catch (NumberFormatException e) {
                Log.i(LOG_TAG, "salesunit Erreur unit sales conversion");
            }

        return ret;
    }

    /**
     * Removes every "C/" before parsing, so "C/12" gives 12; any other non-numeric text gives 0.
     */
    public Integer getSalesUnit1Int() {
        int ret = 0;

        if (salesUnit1 != null && salesUnit1.length() > 0)
            try {
                ret = Integer.parseInt(salesUnit1.replace("C/", ""));
            } catch (NumberFormatException e) {
                Log.i(LOG_TAG, "salesUnit1 Erreur unit sales conversion");
            }

        return ret;
    }

    /**
     * Works like getSalesUnit1Int but removes "M/" instead, so "M/48" gives 48.
     */
    public Integer getSalesUnit2Int() {
        int ret = 0;

        if (salesUnit2 != null && salesUnit2.length() > 0)
            try {
                ret = Integer.parseInt(salesUnit2.replace("M/", ""));
            } catch (NumberFormatException e) {
                Log.i(LOG_TAG, "salesUnit2 Erreur unit sales conversion");
            }

        return ret;
    }

    /**
     * Parses salesUnit3 the same way, also removing every "M/".
     */
    public Integer getSalesUnit3Int() {
        int ret = 0;

        if (salesUnit3 != null && salesUnit3.length() > 0)
            try {
                ret = Integer.parseInt(salesUnit3.replace("M/", ""));
            } catch (NumberFormatException e) {
                Log.i(LOG_TAG, "salesunit3 Erreur unit sales conversion");
            }

        return ret;
    }

    public String getAssortment() {
        return assortment;
    }

    public void setAssortment(String assortment) {
        this.assortment = assortment;
    }

    /**
     * True for the two codes that getOfferStr labels "Lot" and "Série". Calling equals on the
     * literal keeps a null offer false.
     */
    public boolean isBundleKit() {
        return "L".equals(offer) || "SE".equals(offer);
    }

    public String getEAN() {
        return EAN;
    }

    public void setEAN(String eAN) {
        this.EAN = eAN;
    }

    public String getTaxName() {
        return taxName;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    public String getTaxType() {
        return taxType;
    }

    public void setTaxType(String taxType) {
        this.taxType = taxType;
    }

    public String getTaxCode() {
        return taxCode;
    }

    public void setTaxCode(String taxCode) {
        this.taxCode = taxCode;
    }
}
