/*
 * Holds one program reminder: the ids of the alarm, channel and program, plus display strings for
 * date, hour, channel, program and description. It is Serializable so it can travel in an Intent
 * extras Bundle.
 */
package com.priratra.tvcable;

import java.io.Serializable;

/**
 * The Alarm Class
 */
public class Alarm implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int id;
	public int idChannel;
	public int idProgram;
	public String nameProgram;	
	public String date;
	public String hour;
	public String notification;
	public String nameChannel;
	public String description;	

    /**
     * The arguments put the channel name before the program name, unlike the field order, so
     * callers must follow this order.
     */
    public Alarm(int id, int idChannel, int idProgram, String date, String hour, String notification, String nameChannel, String nameProgram, String description) {		
		this.id = id;
		this.idChannel = idChannel;	
		this.idProgram = idProgram;
		this.date = date;
		this.hour = hour;		
		this.notification = notification;
		this.nameChannel = nameChannel;
		this.nameProgram = nameProgram;
		this.description = description;
    }
}
