/*
 * Binds a list of Program objects to two-line rows that show the program name and its start and
 * end times, and colours the rows whose isNowPlaying flag is set in the primary colour. getCount
 * and getItem read the list passed to the constructor directly, so changes made to that list show
 * up on the next redraw. getView reuses a row the list view hands back and inflates a new one only
 * when none is given.
 */
package com.priratra.tvcable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ProgramArrayAdapter extends ArrayAdapter<Program>{
	/**
	 * The empty list is always replaced in the constructor, which stores a reference to the
	 * caller's list rather than a copy.
	 */
	private List<Program> programs = new ArrayList<>();
	/**
	 * Reassigned on every getView call, so these only ever hold the views of the row bound last.
	 */
	private TextView name, hour;
	
	public ProgramArrayAdapter(Context context, int textViewResourceId, List<Program> programs) {
		super(context, textViewResourceId, programs);
		this.programs = programs;
	}
	
	@Override
	public int getCount() {
		return this.programs.size();
	}

	@Override
	public Program getItem(int index) {
		return this.programs.get(index);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // A null convertView means no row is available for reuse, so a new one is inflated without
	    // attaching it to the parent; the list view attaches it.
	    if (convertView == null) {
	        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.list_item_two_lines, parent, false);
	    }
	    
	    Program program = getItem(position);
        name = (TextView) convertView.findViewById(R.id.name);
        hour = (TextView) convertView.findViewById(R.id.detail);
        name.setText(program.name);
        // For example sTime "20:00" and eTime "21:30" show as "20:00 - 21:30".
        hour.setText(program.sTime+" - "+program.eTime);
        
        // Both branches set the colour because a reused row keeps the colour of the program it
        // showed before; without the else branch a recycled row could stay highlighted.
        if(program.isNowPlaying) {
        	name.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        	hour.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        } else {
        	name.setTextColor(getContext().getResources().getColor(R.color.secondary_text_default_material_light));
        	hour.setTextColor(getContext().getResources().getColor(R.color.secondary_text_default_material_light));
        }
	    
	    return convertView;
	}
}
