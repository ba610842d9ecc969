package com.priratra.tvcable;

import java.io.Serializable;

/**
 * A channel handed to ChannelActivity under the var_channel key; idType is its category.
 */
public class Channel implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public int idType;
	public String name;

	public Channel(int id, int idType, String name) {
		this.id = id;
		this.idType = idType;
		this.name = name;
	}
}
