/*
 * Pairs a calendar id with its name, both set by the constructor.
 */
package com.altadex.common;

public class FoxCalendar {
	public String id;
	public String name;
	
	public FoxCalendar(String sID, String sName) {
		id = sID;
		name = sName;
	}
}
