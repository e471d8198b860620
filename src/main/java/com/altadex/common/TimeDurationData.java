package com.altadex.common;

/**
 * One row of the time and duration list of a schedule: its kind ("Start at", "End at",
 * "Duration"), and whether it is a picker row under another row or a row that opens one.
 */
public class TimeDurationData
{
	public String kind;
	public boolean isChild;
	public boolean isExpandable;
	public boolean isExpanded;
}
