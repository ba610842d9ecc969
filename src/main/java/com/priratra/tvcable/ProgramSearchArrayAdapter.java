/*
 * Binds search results to rows with the program name, a detail line of date, start time and
 * channel name, and a single capital letter taken from the channel name. Like the plain program
 * adapter, it reads the list given to its constructor directly and reuses row views the list view
 * hands back.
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

public class ProgramSearchArrayAdapter extends ArrayAdapter<Program>{
	private List<Program> programs = new ArrayList<>();
	private TextView name, detail, letter;
	private Context c;
	
	public ProgramSearchArrayAdapter(Context context, int textViewResourceId, List<Program> objects) {
		super(context, textViewResourceId, objects);
		this.programs = objects;
		this.c = context;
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
	    // Inflates the detail layout only when there is no row to reuse; otherwise the old row's
	    // views are simply overwritten.
	    if (convertView == null) {
	        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.list_item_detail, parent, false);
	    }
	    
	    Program program = getItem(position);
	    name = (TextView) convertView.findViewById(R.id.name);
	    detail = (TextView) convertView.findViewById(R.id.detail);
	    letter = (TextView) convertView.findViewById(R.id.letter);
	    
	    // For example date "mar 12 feb", sTime "20:00" and channel "Canal 7" give "mar 12 feb
	    // 20:00 (Canal 7)".
	    String dateTime = program.date+" "+program.sTime+" ("+program.nameChannel+")";
	    
	    name.setText(program.name);
	    detail.setText(dateTime);
	    // firstChar takes the channel name's first character, so the channel name must not be
	    // empty.
	    letter.setText(Utility.firstChar(program.nameChannel));
	    
	    return convertView;
	}
}
