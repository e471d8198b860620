/*
 * Holds one scene's id, name, data string and integer image value.
 */
package com.altadex.common;

public class SceneManagerData
{
	public String id;
	public String name;
	public String data;
	public int image;
}
