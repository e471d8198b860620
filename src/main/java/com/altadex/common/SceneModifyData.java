/*
 * Holds one row's type, level, check and expand state, name, image and JSONObject.
 */
package com.altadex.common;

import org.json.JSONObject;

public class SceneModifyData
{
	public String type;
	public int level;
	public boolean isCheckable;
	public boolean isExpandable;
	public boolean isExpanded;
	public String name;
	public int accessoryImage;
	public JSONObject curObject;
}
