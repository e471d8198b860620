package com.altadex.common;

/**
 * Popup payload built for each new message with a positive duration; duration is in seconds.
 */
public class MessagesData
{
	/* Global variables */
	public int accessoryType; // severity icon drawable
	public String name;
	public String date;
	public String Id;
	public boolean bNeedack;
	public float duration;
}
