package com.altadex.common;

import java.util.ArrayList;

/**
 * A door station as the screens use it: title, SIP id, the code that opens the door and the
 * cameras, as parallel lists of names and URLs. Stations come from the local database (keyed by
 * their primary key) or from the server's fox.doorstation objects (keyed by object id).
 */
public class Doorstation {
	private String title = "";
	private String sipId;
	private String dtmf = "";
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> urls = new ArrayList<String>();
	private String objectId = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSipId() {
		return sipId;
	}

	public void setSipId(String sipId) {
		this.sipId = sipId;
	}

	public String getDtmf() {
		return dtmf;
	}

	public void setDtmf(String dtmf) {
		this.dtmf = dtmf;
	}

	public ArrayList<String> getNames() {
		return names;
	}

	public void setNames(ArrayList<String> names) {
		this.names = names;
	}

	public ArrayList<String> getUrls() {
		return urls;
	}

	public void setUrls(ArrayList<String> urls) {
		this.urls = urls;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
}
