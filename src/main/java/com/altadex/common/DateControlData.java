/*
 * Public name and data string pair with an empty constructor.
 */
package com.altadex.common;

public class DateControlData {
	public String name;
	public String data;
	
	public DateControlData() {
		
	}
}
