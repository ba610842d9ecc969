/*
 * Binds the categories of the main screen to rows with the item's icon and name.
 */
package com.priratra.tvcable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ItemArrayAdapter extends ArrayAdapter<Item> {

	public ItemArrayAdapter(Context context, int resource, List<Item> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates the icon row only when no recycled view is passed in; otherwise the old row is
		// reused.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_icon, parent, false);
		}

		// Both the icon and the name are set on every call, so a reused row cannot keep the
		// previous item's drawable or text.
		Item item = getItem(position);
		((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(item.icon);
		((TextView) convertView.findViewById(R.id.name)).setText(item.name);

		return convertView;
	}
}
