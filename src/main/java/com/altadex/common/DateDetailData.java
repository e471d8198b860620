/*
 * Public data string with a boolean flag and an empty constructor.
 */
package com.altadex.common;

public class DateDetailData {
	public String data;
	public boolean flag;
	
	public DateDetailData() {
		
	}
}
