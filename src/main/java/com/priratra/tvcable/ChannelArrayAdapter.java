/*
 * Adapts a mixed list for a ListView: Item entries become channel rows and NativeExpressAdView
 * entries become ad rows. getCount and getItem read items, which the filter replaces. allItems
 * keeps the list the adapter was built with, so each filter starts from the full set. The
 * constraint "HD" keeps items whose name ends in HD, "SD" keeps the rest, and an empty constraint
 * restores everything.
 */
package com.priratra.tvcable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;

public class ChannelArrayAdapter extends ArrayAdapter<Object> implements Filterable {

	/**
	 * View type ids must stay between 0 and getViewTypeCount() - 1 so the ListView can recycle
	 * rows per type.
	 */
	private final int ITEM_TYPE = 0;
    private final int AD_TYPE = 1; 	
	
	private List<Object> items;
	private List<Object> allItems = new ArrayList<Object>();
	
	public ChannelArrayAdapter(Context context, int resource, List<Object> list) {
		super(context, resource, list);		

		// Both fields start as the same list that is passed to the superclass.
		this.items = list;		
		this.allItems = list;
	}
	
	@Override
	public int getCount() {
		// Counts the current filtered list rather than the superclass's own storage.
		return items.size();
	}
	
	@Override 
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override  
    public int getItemViewType(int position){  
        
        // Anything that is not an Item is treated as an ad and cast to NativeExpressAdView in
        // getView.
        if (getItem(position) instanceof Item) {  
            return ITEM_TYPE;  
        }		
        
        return AD_TYPE;  
    }  
	  
	@Override  
    public int getViewTypeCount() {  
        return 2;  
    }
	  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int type = getItemViewType(position);
        
        switch (type) {  
            case ITEM_TYPE: {	
            	
            	ViewHolder holder;

            	// Rows are inflated once and their child views cached in a ViewHolder tag; a
            	// recycled row has the same view type, so its tag is a ViewHolder.
            	if (convertView == null)
            	{
            		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);            	
                    convertView = inflater.inflate(R.layout.list_item_detail, parent, false);		            
                    holder = new ViewHolder();
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    holder.detail = (TextView) convertView.findViewById(R.id.detail);
                    holder.letter = (TextView) convertView.findViewById(R.id.letter);
                    holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                    convertView.setTag(holder);
            	}
            	else
            	{
            		holder = (ViewHolder) convertView.getTag();
            	}
            		           
                Item item = (Item) getItem(position);
                
                holder.name.setText(item.name);
				holder.detail.setText(item.detail);
				holder.letter.setText(Utility.firstChar(item.name));						
				holder.progress.setProgress(item.progress);
				
				// A progress of -1 hides the bar, and any other value shows it again, since a
				// recycled row may have been hidden for an earlier item.
				if (item.progress == -1)
				{
					holder.progress.setVisibility(View.GONE);
				}
				else
				{
					holder.progress.setVisibility(View.VISIBLE);
				}				
                
                break;  
            }  
            case AD_TYPE: {       	
            	
            	NativeExpressAdView nativeExpressAdView = (NativeExpressAdView) getItem(position); 
                if (convertView == null) {  
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
                    convertView = inflater.inflate(R.layout.layout_native_view, parent, false);  
                }
                LinearLayout nativeLayout = (LinearLayout) convertView.findViewById(R.id.layoutNativeView);
                
                // A view can have only one parent, so the ad is detached from its previous
                // container, and a recycled row drops the ad it showed, before this one is added.
                if (nativeExpressAdView.getParent() != null) {  
                    ((ViewGroup) nativeExpressAdView.getParent()).removeAllViews();  
                }  
                nativeLayout.removeAllViews();
                nativeLayout.addView(nativeExpressAdView);  
                
                break;  
            }  
        }
        
        return convertView;
	}
	
	private static class ViewHolder{
		TextView name;
		TextView detail;
		TextView letter;
		ProgressBar progress;
	}
	
	 
	@Override
	public Filter getFilter() {		
		Filter filter = new Filter(){
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				List<Object> temp = new ArrayList<Object>();
				
				// An empty constraint returns allItems itself, not a copy.
				if ("".equals(constraint)) {
					temp = allItems;
				} else {
					for (int x = 0; x < allItems.size(); x++) {
						Object object = allItems.get(x);
						// Ads are kept in every filtered result, and an Item is kept only by "HD"
						// or "SD", so for names "Canal 7 HD" and "Canal 7", "HD" keeps the first
						// and "SD" the second.
						if (object instanceof Item)
						{
							Item item = (Item)object;
								
							if ("HD".equals(constraint)) {
								if (item.name.endsWith("HD")) {
									temp.add(item);
								}
							} else if ("SD".equals(constraint)) {
								if (!item.name.endsWith("HD")) {
									temp.add(item);
								}							
							}
						}
						else
						{
							temp.add(object);
						}
					}
				}

				results.count = temp.size();
				results.values = temp;
				
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {				
				// Runs on the UI thread; replacing items and notifying makes the ListView redraw
				// from the filtered list.
				items = (List<Object>) results.values;
				notifyDataSetChanged();
			}
		};
		
		return filter;
	}
	

}
