/*
 * Mutable holder for one channel row. detail and progress start with initial values and are
 * overwritten when schedule data arrives, and toString yields the name.
 */
package com.priratra.tvcable;

import android.graphics.drawable.Drawable;

public class Item {

	public int id;

	public String name;
	
	public int idType;
	
	public String detail;
	
	public Drawable icon;
	
	public int progress;
			
	public Item(int id, String name, int idType, Drawable icon, int progress) {
		this.id = id;
		this.name = name;
		this.idType = idType;
		this.icon = icon;
		this.progress = progress;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
