/*
 * Binds ActionEntry objects to list rows of five text columns: contact or customer, company name,
 * action date, subject and description. getView inflates a row only when no recycled view is given
 * and caches its five TextViews in a ViewHolder stored as the row's tag. Rows are always read from
 * the list passed to the constructor, which the ArrayAdapter base also receives.
 */
package com.zalsatro.tablet.act.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.ActionEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActionMulticolumnListViewCustomAdapter  extends ArrayAdapter<ActionEntry> {

	
	/**
	 * Formats each row's action date as day/month/two-digit year.
	 */
	public static final SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yy",Locale.FRENCH);
	
	public static final boolean DEBUG=true;
	public static final String TAG=ActionMulticolumnListViewCustomAdapter.class.getSimpleName();
	
	private LayoutInflater mInflater;
    private List<ActionEntry> data;
    
    /**
     * Row layout to inflate; the constructor's resource id is used as a whole-row layout, not as a
     * text view id.
     */
    private int layoutResource;

    /**
     * Constructor for the class, we must have the context from where we are using this adapter
     * @param context
     * @param textViewResourceId
     * @param data
     */
    
    
    public ActionMulticolumnListViewCustomAdapter(Context context, int textViewResourceId, ArrayList<ActionEntry> data) {
        super(context, textViewResourceId, data);

        this.data = data;
        this.mInflater = LayoutInflater.from(context);
        this.layoutResource = textViewResourceId;
    }

    /**
     * Notifies the list only when asked to with true; otherwise it does nothing.
     */
    public void refreshList(Boolean really) 
    {
      if (really) 
      {
        this.notifyDataSetChanged();
      }
    }
    
    /**
     * The view holder is used to avoid going through findviewbyid every time a view is inflated, instead only when the row
     * is not recycled
     */
    private static class ViewHolder {
        TextView column1o;
        TextView column2o;
        TextView column3o;
        TextView column4o;
        TextView column5o;
     }


    /**
     * we override the getView(...) method to decorate our row
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
       ViewHolder holder;
       View v=convertView;
       if (v == null) {
           // A new row is inflated only when the list has no recycled view to reuse; recycled rows
           // keep their holder in the tag.
           v = mInflater.inflate(layoutResource, null);
            
           holder = new ViewHolder();
           holder.column1o = (TextView) v.findViewById(R.id.column1o);
           holder.column2o = (TextView) v.findViewById(R.id.column2o);
           holder.column3o = (TextView) v.findViewById(R.id.column3o);
           holder.column4o = (TextView) v.findViewById(R.id.column4o);
           holder.column5o = (TextView) v.findViewById(R.id.column5o);
           v.setTag(holder);
       } else {
          holder = (ViewHolder) v.getTag();
       }

       ActionEntry c = data.get(position);
       
       if(c!=null){

          // The first column shows the customer when it is non-empty, else falls back to the
          // contact.
          if( c.getCustomer()!=null && c.getCustomer().length()!=0){
           holder.column1o.setText(c.getCustomer());
          }
          else {
        	holder.column1o.setText(c.getContact());
          }
   		  // Each column is set visible again because a recycled row may have been hidden for a
   		  // null entry.
   		  holder.column1o.setVisibility(View.VISIBLE);
    	  
   		  holder.column2o.setText(c.getCompanyName());
    	  		  
          holder.column2o.setVisibility(View.VISIBLE);

          holder.column3o.setText(parser.format(c.getActionDate()));
          holder.column3o.setVisibility(View.VISIBLE);

          holder.column4o.setText(c.getSubject());
          holder.column4o.setVisibility(View.VISIBLE);

          holder.column5o.setText(c.getDescription());
          holder.column5o.setVisibility(View.VISIBLE);

          
       }
       else {
    	  // A null entry hides all five columns rather than showing stale text from a recycled
    	  // row.
    	  holder.column1o.setVisibility(View.GONE);
          holder.column2o.setVisibility(View.GONE);
          holder.column3o.setVisibility(View.GONE);
          holder.column4o.setVisibility(View.GONE);
          holder.column5o.setVisibility(View.GONE);
      }
	   
       return v;
    }

	
}
