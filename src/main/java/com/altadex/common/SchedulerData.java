/*
 * Holds an id, a duration, a calendar string and a cron string.
 */
package com.altadex.common;

public class SchedulerData
{
	public int id;
	public long duration;
	public String cal;
	public String cron;
}
