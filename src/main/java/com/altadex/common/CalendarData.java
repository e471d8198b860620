/*
 * Holds a calendar data string together with a boolean flag.
 */
package com.altadex.common;

public class CalendarData {
	public String data;
	public boolean flag;
	
}
