/*
 * Serializable TV program record passed between activities in an intent Bundle; the constructor
 * sets the listing fields and the rest are filled in later.
 */
package com.priratra.tvcable;

import java.io.Serializable;

public class Program implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String name;
	public String date;
	public String sTime;
	public String eTime;
	public String nameChannel;
	public int idChannel;
	public String description;
	public String image;
	/**
	 * Date form that ProgramActivity joins with sTime to parse the alarm time; the constructor
	 * does not set it.
	 */
	public String dateMMDDYY;
	public boolean isNowPlaying;

	public Program(int id, String name, int idChannel, String nameChannel, String date, String sTime, String eTime, String description) {
		this.id = id;
		this.name = name;
		this.idChannel = idChannel;
		this.nameChannel = nameChannel;
		this.date = date;
		this.sTime = sTime;
		this.eTime = eTime;
		this.description = description;
	}

	@Override
	public String toString() {
		return name;
	}
}
