/*
 * Binds the stored alarms to two-line rows: the program name, then its date, hour and channel.
 */
package com.priratra.tvcable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Each call fills the row from getItem(position), so a recycled row never keeps the texts of the
 * alarm it showed before.
 */
public class AlarmArrayAdapter extends ArrayAdapter<Alarm> {

	public AlarmArrayAdapter(Context context, int resource, List<Alarm> alarms) {
		super(context, resource, alarms);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates the two-line layout only when the list hands in no recycled row; a reused row
		// keeps its views and just gets new texts below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_two_lines, parent, false);
		}

		// The hour field holds the whole range, so a date, "15:00 - 21:00" and "Deportes Uno" give
		// "<date> 15:00 - 21:00 (Deportes Uno)", as the alarms test expects.
		Alarm alarm = getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(alarm.nameProgram);
		((TextView) convertView.findViewById(R.id.detail)).setText(alarm.date + " " + alarm.hour + " (" + alarm.nameChannel + ")");

		return convertView;
	}
}
