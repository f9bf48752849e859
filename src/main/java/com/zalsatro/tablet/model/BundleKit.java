/*
 * Holds a titled list of BundleItem entries and renders them as text: SKU, description and
 * quantity lines, description-only lines, or log output. Items stay in the order they were added,
 * and each text line ends with CRLF.
 */
package com.zalsatro.tablet.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BundleKit {
    private static final String LOG_TAG = "BundleKit";

    private String  title;
    private ArrayList<BundleItem> items;

    public BundleKit(String pTitle) {
        title = pTitle;
        items = new ArrayList<BundleItem>();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the backing list itself, so callers that change it change the kit.
     */
    public List<BundleItem> getItems() {
        return items;
    }

    public void addItem(BundleItem item) {
        items.add(item);
    }

    public void addItems(List<BundleItem> incomingItems) {
        items.addAll(incomingItems);
    }

    public String toString(){
        // An empty kit gives an empty string; one item "A1", "Bolt", qty 3 gives "A1 Bolt x3\r\n".
        String rs = "";
        for(BundleItem entry : items) {
            rs += entry.getSKU()+" "+entry.getDescription()+" x"+entry.getQty()+"\r\n";
        }
        return rs;
    }

    public void display()
    {
        Log.i(LOG_TAG, "BundleKit: title:"+getTitle());

        for(BundleItem entry : items){
            Log.i(LOG_TAG, entry.getSKU()+" "+entry.getDescription()+" "+entry.getUm());
        }
    }
    public String getDescription(){
        String descr = "";
        for(BundleItem entry : items){
            descr = String.format("%s%s\r\n", descr, entry.getDescription());
        }
        return descr;
    }
}
