package com.priratra.tvcable;

import java.io.Serializable;

/**
 * A category of channels (a row of table type); MainActivity hands it to ChannelsActivity under
 * the var_category key.
 */
public class Category implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String name;

	public Category(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
