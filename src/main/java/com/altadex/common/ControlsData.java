/*
 * Public holder for a control's id, name, type, JSON array, accessory flag and JSON value.
 */
package com.altadex.common;

import org.json.JSONArray;
import org.json.JSONObject;

public class ControlsData {
	public String controlId;
	public String controlName;
	public String controlType;
	public JSONArray controlS;
	public boolean accessoryType;
	public JSONObject controlValue;
}
