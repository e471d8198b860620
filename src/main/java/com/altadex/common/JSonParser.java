/*
 * Keeps a session with a home-automation server that speaks JSON over HTTP, and mirrors the
 * server's objects and its structure tree into static fields that the activities read. The data
 * arrives in a fixed chain: performLogin gets a session id, fetchedLogin asks for the
 * descriptions, fetchedDescription asks for the structure, and fetchedStructure starts an endless
 * poll loop whose replies are merged in changeCurrentObject. Each HTTP call runs on its own thread
 * in sendRequest, and its numeric id picks the handler for the reply. Results reach the screens
 * only as Handler messages, and an instance must exist before performLogin because the constructor
 * creates m_currentObjectIds.
 */
package com.altadex.common;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.altadex.remotefox.ControlsListActivity;
import com.altadex.subview.scene.SceneManagerActivity;
import com.altadex.subview.schedulers.SchedulerActivity;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSonParser {

	private static final String TAG = JSonParser.class.getCanonicalName();
	// the current structure and current objects from the miniserver
	public static JSONArray m_currentObjects = null;
	/**
	 * A tree of entries, each with its id under "p", "r" or "i" and its children under "o". It is
	 * null from performLogin until fetchedStructure, and every command sender returns early while
	 * it is null or empty, so commands given during a login are dropped.
	 */
	public static JSONArray m_currentStructure = null;
	// ids of the objects currently shown
	public static ArrayList<String> m_currentObjectIds = null;
	// Informations for the login
	private static String m_serverIP = null;
	/**
	 * The login data is kept so that fetchPoll can log in again with the same values when a poll
	 * reply holds "error".
	 */
	private static String m_serverPort = null;
	private static String m_userName = null;
	private static String m_userPassword = null;
	// Description of the Objects
	private static JSONArray m_currentDescriptions = null;
	/**
	 * Counts polls since the last login. Only the value 1 arms the reqmsg timer, and after 1000 it
	 * wraps to 3, so a long session never arms it a second time.
	 */
	private static int m_pollRequestCount = 0;
	/**
	 * A one-shot signal from performPoll to the timer task in the constructor; the task clears it
	 * after sending one reqmsg.
	 */
	private static boolean m_sendGetMsgTimerFlag = false;

	/**
	 * Replaced by a fresh instance in the constructor and on message 9 (connection loss), so
	 * callers should fetch it again rather than keep a reference.
	 */
	public static MessageProcessing m_msgProcessing = null;
	// to check if poll is already send
	public static boolean m_bDrivePoll = false;
	// to check if there is a connection to the miniserver
	public static boolean m_connectException = false;
	// session id
	public static String m_sessionID = null;
	// to check the logout
	private static boolean logout = false;

	// linked list to stroe the history of the push navigation
	public static LinkedList<String> history = new LinkedList<String>();

	// just to check if the last poll was fetched
	public static boolean currentPollFinished = true;

	// Handler to call the Functions immediatly in the GUI Thread
	public static Handler m_Handler = new Handler() {
		// The Handler is built with the no-argument constructor, so it runs on the Looper of the
		// thread that first initialises this class. Message 4 starts the next poll and message 9
		// resets the state after a connection loss.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4:
				// Poll is performed
				performPoll();
				break;
			}
			// loss Connection
			switch (msg.what) {
			case 9:
				// On a lost connection, logout stops fetchPoll from scheduling more polls and
				// stops sendRequest from reporting further errors. Clearing m_bDrivePoll lets the
				// next fetchedStructure start a new poll loop.
				m_msgProcessing = new MessageProcessing();
				logout = true;
				m_bDrivePoll = false;
				commondefine.deleteValues();
				break;
			}
		};
	};

	//create JSonParser-Instance
	public JSonParser() {
		// The constructor must run before performLogin, which calls clear() on m_currentObjectIds.
		// Every new instance also resets the poll counter and the timer flag that the static
		// methods share.
		m_msgProcessing = new MessageProcessing();
		m_sendGetMsgTimerFlag = false;
		m_pollRequestCount = 0;
		m_currentObjectIds = new ArrayList<String>();

		// Send one reqmsg every second while the flag is set
		TimerTask sendGetMsgTimerBody = new TimerTask() {
			// This runs on the Timer's own thread every 1000 ms. It sends at most one reqmsg per
			// arming, because performPoll sets the flag only when m_pollRequestCount reaches 1.
			public void run() {

				if (m_sendGetMsgTimerFlag == true) {
					if (commondefine.debug) {
						Log.d(TAG, "----send reqmsg----");
					}
					if (commondefine.debug) {
						Log.d(TAG, "getVisuID(): " + getVisuID());
					}
					// Kind 1 builds the URL without a value part, so the visu id is the only
					// argument.
					sendChangeRequest(1, "reqmsg", getVisuID(), 0);
					m_sendGetMsgTimerFlag = false;
				}
			}
		};
		// Each instance starts its own Timer, with its own thread, firing at once and then every
		// second.
		new Timer().schedule(sendGetMsgTimerBody, 0, 1000);
	}

	/**
	 * send the Command for the Switch
	 */
	// send Switchcommand
	public void sendSwitchRequest(String objId, String command) {
		if (commondefine.debug) {
			Log.v("sendCommand", "sendSwitchRequest");
		}
		// Kind 1: the command key and the object id only, with no value appended.
		sendChangeRequest(1, command, objId, 0);
	}

	public void sendSwitchRequest(int kind, String objId, String command,
			int value) {
		if (commondefine.debug) {
			Log.v("sendCommand", "sendSwitchRequest");
		}
		sendChangeRequest(kind, command, objId, value);
	}

	public void sendPowerRequest(String objId) {
		if (commondefine.debug) {
			Log.v("sendCommand", "sendPowerRequest");
		}
		// The key "tg" is sent without a value.
		sendChangeRequest(1, "tg", objId, 0);
	}

	public void sendEnableRequest(String objId, int value) {
		if (commondefine.debug) {
			Log.v("sendCommand", "sendEnableRequest with value: " + value);
		}
		// Kind 0 appends ",value=<n>" to the command URL.
		sendChangeRequest(0, "enable", objId, value);
	}

	public void sendChangeRequest(String objId, String reqKind) {
		if (commondefine.debug) {
			Log.v("sendCommand", "sendChangeRequest");
		}
		// The key is passed straight through as the command, with no value.
		sendChangeRequest(1, reqKind, objId, 0);

	}

	public void sendRollRequest(String objId, String reqKind) {
		if (commondefine.debug) {
			Log.v("sendCommand", "sendRollRequest");
		}
		sendChangeRequest(1, reqKind, objId, 0);

	}

	public void sendVentRequest(String objId, String reqKind, String tempKind,
			String value) {
		try {
			// The value must be an integer string. For example "2.5" throws NumberFormatException,
			// which is caught and printed, and nothing is sent. A negative result is dropped
			// silently.
			int fvalue = Integer.parseInt(value);
			if (fvalue >= 0) {
				sendChangeRequest(0, reqKind, objId, fvalue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendSetRequest(String objId, String reqKind, String tempKind,
			String value) {
		try {
			if (commondefine.debug) {
				Log.v("sendCommand", "sendSetRequest");
			}
			// A comma decimal separator is first turned into a dot, so "21,3" parses as 21.3.
			float fvalue = Float.parseFloat(value.replace(",", "."));
			if (commondefine.debug) {
				Log.v(TAG, "fvalue before: " + fvalue);
			}
			if (tempKind.equals("1")) {
				// This raises the value to the next half step above it. For 21.3 the remainder is
				// 0.3, giving 21.3 + 0.2 = 21.5, and an exact 21.5 goes up to 22.0. The float
				// arithmetic gives approximate values.
				fvalue = fvalue + (0.5f - (fvalue % 0.5f));
			} else {
				// This lowers the value to the next half step below it. For 21.3 the result is
				// 21.3 - (0.3 + 0.5) = 20.5, and an exact 21.5 gives 21.0.
				fvalue = fvalue - (fvalue % 0.5f + 0.5f);
			}
			if (commondefine.debug) {
				Log.v(TAG, "fvalue after: " + fvalue);
			}

			sendChangeRequest(1, reqKind, objId, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendChangeWeeklyMode(String objId, int value) {
		// These three senders use kind 0, so the int value travels as ",value=<n>" under their own
		// key.
		sendChangeRequest(0, "mode", objId, value);
	}

	public void sendChangeWeeklyProfile(String objId, int value) {
		sendChangeRequest(0, "setprof", objId, value);
	}

	public void sendComboMode(String objId, int value) {
		sendChangeRequest(0, "s", objId, value);
	}

	/**
	 * get the Visu for every Project
	 */
	public String getVisuID() {
		// Scans the structure from index 0 and takes the first entry whose id, read from "i", then
		// "p", then "r", is not null, "" or "0". For example, an entry with only "c" yields null,
		// so the scan moves on, and a next entry {"p":"12"} returns "12". If the end is passed,
		// getJSONObject throws, which is caught, and the last value read is returned. With no
		// structure the result is null.
		String objId = null;
		if (m_currentStructure != null) {
			if (commondefine.debug) {
				Log.d(TAG, "m_currentSturctrue is not null!");
			}
			try {
				int i = 0;
				while (objId == null || objId.equals("")
						|| objId.equals("0")) {
					JSONObject dic = m_currentStructure.getJSONObject(i++);
					if (dic.has("i")) {
						objId = dic.getString("i");
					} else if (dic.has("p")) {
						objId = dic.getString("p");
					} else if (dic.has("r")) {
						objId = dic.getString("r");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return objId;
	}

	// Method to send the Request to the Miniserver
	private void sendChangeRequest(int kind, String key, String objId,
			float value) {
		// The value is printed with String.valueOf(float), so 1 becomes "1.0" in the URL. Calls
		// with an int argument resolve to the int overload below.
		if (m_currentStructure == null || m_currentStructure.length() == 0) {
			return;
		}

		String requestUrl = null;
		// with value
		if (kind == 0) {
			requestUrl = "http://" + m_serverIP + ":" + m_serverPort + "/json/"
					+ m_sessionID + "/cmd/key=" + key + ",objIds=" + objId
					+ ",value=" + String.valueOf(value);
			// without value
		} else if (kind == 1) {
			requestUrl = "http://" + m_serverIP + ":" + m_serverPort + "/json/"
					+ m_sessionID + "/cmd/key=" + key + ",objIds=" + objId;
		}
		if (commondefine.debug) {
			Log.v("sendCommand", "Send command: " + requestUrl);
		}
		CommandHandler.sendToolCmd(requestUrl);
	}

	/**
	 * Same as the float overload, except that an int value prints without a fraction, so 5 gives
	 * "value=5".
	 */
	private void sendChangeRequest(int kind, String key, String objId, int value) {
		if (m_currentStructure == null || m_currentStructure.length() == 0) {
			return;
		}

		String requestUrl = null;
		// with value
		if (kind == 0) {
			requestUrl = "http://" + m_serverIP + ":" + m_serverPort + "/json/"
					+ m_sessionID + "/cmd/key=" + key + ",objIds=" + objId
					+ ",value=" + String.valueOf(value);
			// without value
		} else if (kind == 1) {
			requestUrl = "http://" + m_serverIP + ":" + m_serverPort + "/json/"
					+ m_sessionID + "/cmd/key=" + key + ",objIds=" + objId;
		}
		if (commondefine.debug) {
			Log.v("sendCommand", "Send command: " + requestUrl);
		}
		CommandHandler.sendToolCmd(requestUrl);

	}

	/**
	 * Kind 0 appends the raw string as the value. Kind 1 appends it as further comma-separated
	 * arguments, for example "a=1,b=2" gives "...,objIds=7,a=1,b=2". The string is not encoded, so
	 * it must already fit the comma-separated format.
	 */
	public void sendChangeRequestWithString(int kind, String key, String objId,
			String value) {

		if (m_currentStructure == null || m_currentStructure.length() == 0) {
			return;
		}

		String requestUrl = null;
		// with value
		if (kind == 0) {
			requestUrl = "http://" + m_serverIP + ":" + m_serverPort + "/json/"
					+ m_sessionID + "/cmd/key=" + key + ",objIds=" + objId
					+ ",value=" + value;
			// with further arguments
		} else if (kind == 1) {
			requestUrl = "http://" + m_serverIP + ":" + m_serverPort + "/json/"
					+ m_sessionID + "/cmd/key=" + key + ",objIds=" + objId
					+ "," + value;
		}
		CommandHandler.sendToolCmd(requestUrl);

	}

	/**
	 * login and perform to miniserver
	 */
	public static void performLogin(String serverIP, int serverPort,
			String userName, String userPassword) {
		// Clearing logout lets fetchPoll keep polling and lets sendRequest report errors again.
		logout = false;
		commondefine.sendLogin = true;
		// store the login data
		m_serverIP = serverIP;
		m_serverPort = String.valueOf(serverPort);
		m_userName = userName;
		m_userPassword = userPassword;
		// initialization
		m_pollRequestCount = 0;
		m_sendGetMsgTimerFlag = false;
		// Clearing the session, objects, descriptions and structure makes every command sender
		// return early until the whole login chain has finished again.
		m_sessionID = null;
		// current objects
		m_currentObjects = null;
		// current description
		m_currentDescriptions = null;
		// current structure
		m_currentStructure = null;

		// The marker "all" at index 0 tells fetchedStructure to build the root list view once the
		// structure arrives.
		m_currentObjectIds.clear();
		m_currentObjectIds.add("all");

		// Initiation of the all current Object's valuses
		ControlsListActivity.initCurrentObject();
		
		// The screen is notified with message 8 (arg1 0) and then message 0 before the request
		// goes out.
		Message msg =  ControlsListActivity.m_Handler.obtainMessage();
		msg.what = 8;
		msg.arg1 = 0;
		ControlsListActivity.m_Handler.sendMessage(msg);
		
		if (commondefine.debug) {
			Log.v("login", "send_login_performLoing");
		}
		ControlsListActivity.m_Handler.sendEmptyMessage(0); // send Login

		// Request login to miniserver
		String loginURL = "http://" + m_serverIP + ":" + m_serverPort
				+ "/json/login/user=" + Uri.encode(m_userName) + ",pwd=" + Uri.encode(m_userPassword)
				+ ",appId=YOUR_APP_ID,devToken="
				+ commondefine.registerToken + ",id="
				+ commondefine.PROFILE_DB.getCheckedProfileData().primaryKey;
		
		// Request id 1 routes the reply to fetchedLogin on the worker thread.
		sendRequest(loginURL, 1);
	}

	// handles the login answer of the Miniserver
	private static void fetchedLogin(String data) {
		if (commondefine.debug) {
			Log.v("login", "fetchedlogin");
		}
		try {
			// An empty reply or one holding "error" gives no session. A reply with neither "error"
			// nor "sessionId" throws in getString and is swallowed, so neither success nor failure
			// is reported.
			JSONObject reader = new JSONObject(data);
			if (reader.length() > 0) {
				if (reader.has("error")) {
					m_sessionID = null;
				} else {
					m_sessionID = reader.getString("sessionId");
				}
			} else {
				m_sessionID = null;
			}

			if (commondefine.debug) {
				Log.v("login", "SessionId: " + m_sessionID);
			}
			if (m_sessionID != null && m_sessionID.length() > 0) {
				if (commondefine.debug) {
					Log.v("login", "login true");
				}
				logout = false;
				performGetDescription();
			} else {
				// The failure message 1 is not sent while m_connectException is set, because
				// sendRequest has already reported the lost connection with message 3.
				if (!m_connectException) {
					ControlsListActivity.m_Handler.sendEmptyMessage(1);
					if (commondefine.debug) {
						Log.v("login", "JSONParser login failed");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// get descriptions of the Miniserver Objects
	public static void performGetDescription() {
		// Request id 2 routes the reply to fetchedDescription.
		sendRequest("http://" + m_serverIP + ":" + m_serverPort + "/json/"
				+ m_sessionID + "/descs", 2);
	}

	// get descriptions of the Miniserver Objects
	private static void fetchedDescription(String data) {
		if (commondefine.debug) {
			Log.v("login", "fetchedDescription");
		}
		try {
			JSONObject reader = new JSONObject(data);
			if (commondefine.debug) {
				Log.d(TAG, "setting m_currentObjects2");
			}
			// getString yields the text of the value, which is parsed again, so "objs" and "descs"
			// can each arrive either as an array or as a string holding one.
			m_currentObjects = new JSONArray(reader.getString("objs"));
			m_currentDescriptions = new JSONArray(reader.getString("descs"));
			// The chain goes on to the structure request only when at least one object arrived; an
			// empty list stops the login here with no message to the screen.
			if (m_currentObjects != null && m_currentObjects.length() > 0) {
				if (commondefine.debug) {
					Log.v("login", "fetched Descritption");
				}
				joinObjectAndDescription();
				performGetStructure();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// join the objects with their descriptions and collect the doorstations
	private static void joinObjectAndDescription() {
		// Builds a new array of the same object instances, each enriched in place with "c" and "s"
		// from the description whose "i" equals the object's type "t". Doorstations are also
		// recorded. Any JSONException, such as an object without "t" or "i", abandons the join,
		// and m_currentObjects keeps the unjoined array. m_currentDescriptions must already be
		// set.
		JSONArray result = new JSONArray();
		try {
			if (m_currentObjects != null) {
				for (int i = 0; i < m_currentObjects.length(); i++) {
					JSONObject object = m_currentObjects.getJSONObject(i);
					String objKind = object.getString("t");
					String objId = object.getString("i");
					JSONObject current = object;
					String kindName = objKind.toString();
					// check if there is a fox doorstation
					if (kindName.equals("fox.doorstation")) {
						Doorstation doorstation = new Doorstation();
						// Each doorstation value carries its payload under the key "#"; a missing
						// or null "#" leaves that setting unset.
						JSONObject valueObj = current.getJSONObject("v");
						JSONArray jsonArray = new JSONArray();
						if (valueObj.has("callfrom")) {
							JSONObject jsonObject = valueObj
									.getJSONObject("callfrom");
							if (!jsonObject.isNull("#")) {
								String text = jsonObject.get("#").toString();
								doorstation.setSipId(text);
							}
						}
						if (valueObj.has("cameras")) {
							JSONObject jsonObject = valueObj
									.getJSONObject("cameras");
							if (!jsonObject.isNull("#")) {
								String text = jsonObject.get("#").toString();
								// The cameras payload is JSON text of an array of {url, name}
								// objects. The two lists are parallel, so names.get(k) belongs to
								// urls.get(k).
								JSONArray jsonArray2 = new JSONArray(text);
								ArrayList<String> alUrls = new ArrayList<String>();
								ArrayList<String> alNames = new ArrayList<String>();
								for (int k = 0; k < jsonArray2.length(); k++) {
									String url = jsonArray2.getJSONObject(k)
											.get("url").toString();
									String name = jsonArray2.getJSONObject(k)
											.get("name").toString();
									alUrls.add(url);
									alNames.add(name);
								}
								doorstation.setNames(alNames);
								doorstation.setUrls(alUrls);
							}
						}
						if (valueObj.has("dtmf")) {
							JSONObject jsonObject = valueObj
									.getJSONObject("dtmf");
							if (!jsonObject.isNull("#")) {
								String text = jsonObject.get("#").toString();
								doorstation.setDtmf( text);
							}
						}
						doorstation.setObjectId(objId);
						// Keyed by object id, so the same doorstation seen on a later login
						// replaces the earlier record; entries are not removed here.
						commondefine.doorstations.put(objId, doorstation);
					}
					for (int j = 0; j < m_currentDescriptions.length(); j++) {
						JSONObject desc = m_currentDescriptions.getJSONObject(j);
						// Every description is checked, and a later match overwrites an earlier
						// one. For example, an object with t "fox.switch" gets the "c" and "s" of
						// the description with i "fox.switch".
						if (desc.getString("i").equals(objKind)) {
							Object cValue = null;
							if (desc.has("c")) {
								cValue = desc.get("c");
							}
							if (cValue != null)
								current.put("c", cValue);
							Object sValue = null;
							if (desc.has("s")) {
								sValue = desc.get("s");
							}
							if (sValue != null)
								current.put("s", sValue);
						}
					}
					result.put(current);
				}
				for(String key:commondefine.doorstations.keySet()){
					Doorstation doorstation= commondefine.doorstations.get(key);
				}
			}
			if (commondefine.debug) {
				Log.v("login", "joined Objects and Descs true");
			}
			if (commondefine.debug) {
				Log.d(TAG, "setting m_currentObjects3");
			}
			m_currentObjects = result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Perform the Structure
	private static void performGetStructure() {
		// Request id 3 routes the reply to fetchedStructure.
		sendRequest("http://" + m_serverIP + ":" + m_serverPort + "/json/"
				+ m_sessionID + "/structure", 3);
	}

	// Fetched the Structure
	private static void fetchedStructure(String data) {
		if (commondefine.debug) {
			Log.v("login", "fetchedStructure");
		}
		try {
			m_currentStructure = new JSONArray(data);
			// Only the first structure after a login has ["all"] as the shown ids. At that point
			// the root level is built, titles go to the doorstations, and the list is sent to the
			// screen.
			if (m_currentObjectIds.get(0).equals("all")) {
				if (m_currentStructure != null
						&& m_currentStructure.length() > 0) {
					if (commondefine.debug) {
						Log.v("login", "Id get(0) = all");
					}
					// A good structure reply clears the lost-connection state, so the next failure
					// is reported again.
					m_connectException = false;
					// the first Object from the structure
					JSONObject obj = getFirstObjectForStructur();
					// its subdirectories
					JSONArray array = searchChildArray(obj);
					addTitleToDoorstation(array);
					// add the Deep Structure to the list view
					ControlsListActivity.m_Handler.sendEmptyMessage(2);
					getDeepStructure(obj, true);
				}
			}
			if (m_currentStructure != null && m_currentStructure.length() > 0
					&& !m_bDrivePoll) {
				if (commondefine.debug) {
					Log.v("login", "start sending polling requests..");
				}
				// send the poll request to the miniserver
				m_bDrivePoll = true;
				m_Handler.sendEmptyMessage(4);
				CommandHandler.startThread();
			} else {
				if (commondefine.debug) {
					Log.v("login", "not sending polling requests");
				}
				if (commondefine.debug) {
					Log.v("login", "m_bDrive is: " + m_bDrivePoll);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// get the first Object of the Structure without categories
	public static JSONObject getFirstObjectForStructur() {
		// Returns the first top-level entry without "c". If every entry has "c", or reading fails,
		// an empty object is returned; searchChildArray gives null for it, and the list is sent
		// empty.
		JSONObject rootObj = new JSONObject();
		JSONObject jsonObject;
		try {
			for (int i = 0; i < m_currentStructure.length(); i++) {
				jsonObject = m_currentStructure.getJSONObject(i);
				if (!jsonObject.has("c")) {
					return jsonObject;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootObj;
	}

	// set the names from the structure as titles of the doorstations
	public static void addTitleToDoorstation(JSONArray rootObject) {
		try {
			// Walks the tree depth-first through "o". Each leaf's name "n" becomes the title of
			// every doorstation whose object id equals the leaf's id. A leaf without "n" throws,
			// and the walk stops there with the exception swallowed.
			for (int i = 0; i < rootObject.length(); i++) {
				JSONObject jsonObject = rootObject.getJSONObject(i);
				if (jsonObject.has("o")){
					JSONArray array1 = jsonObject.getJSONArray("o");
					addTitleToDoorstation(array1);
				} else{
					String objId = null;
					if (jsonObject.has("i")) {
						objId = jsonObject.getString("i");
					} else if (jsonObject.has("p")) {
						objId = jsonObject.getString("p");
					} else if (jsonObject.has("r")) {
						objId = jsonObject.getString("r");
					}
					String name = jsonObject.getString("n");
					for(String key:commondefine.doorstations.keySet()){
						Doorstation doorstation = commondefine.doorstations.get(key);
						if(doorstation.getObjectId().equals(objId)){
							doorstation.setTitle(name);
							commondefine.doorstations.put(key, doorstation);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// set home point to the Structure
	public static void setToHome() {
		// get the first ID
		String first = history.getFirst();
		//Clear the History
		history.clear();
		// add the First ID
		history.add(first);
	}

	//gets the last Id of the history, and removes it when asked
	private static String lastHistoryId(boolean remove) {
		// Both branches throw NoSuchElementException on an empty history.
		String current;
		if (remove) {
			current = history.removeLast();
		} else {
			current = history.getLast();
		}
		return current;
	}

	// get Deep Structure to expand the Strure view in the listview
	public static JSONObject getDeepStructure(JSONObject rootObject,
			boolean bDownDirection) {
		// Down: pushes the root's id onto history and lists its children. Up: pops the current id,
		// peeks at the parent id, lists the parent's children and returns the entry that holds the
		// current id. Either way, children found in m_currentObjects are merged and posted as
		// message 5. For example, with history [A,B], going up removes B, lists A's children and
		// returns the entry whose "o" contains B.
		JSONArray result = null;
		JSONArray muArray = new JSONArray();
		JSONObject parent = null;
		try {
			if (rootObject != null) {
				JSONArray curStructure;
				if (bDownDirection) {
					addValueToHistory(rootObject);
					curStructure = searchChildArray(rootObject);
				} else {
					//get current objects ID to remove
					String currentID = lastHistoryId(true);
					//get parent ID
					String parentID = lastHistoryId(false);
					//get array from parentID
					curStructure = searchChildArray(parentID);
					//search parentobject for currentObject
					parent = searchParentObject(currentID);
				}
				if (curStructure != null) {
					for (int i = 0; i < curStructure.length(); i++) {
						// curObj is an element of m_currentStructure, so the merged "t", "v" and
						// "s" are written into the structure tree itself.
						JSONObject curObj = curStructure.getJSONObject(i);
						String objId = null;
						if (curObj.has("i")) {
							objId = curObj.getString("i");
						} else if (curObj.has("p")) {
							objId = curObj.getString("p");
						} else if (curObj.has("r")) {
							objId = curObj.getString("r");
						}
						if (m_currentObjects != null) {
							for (int j = 0; j < m_currentObjects.length(); j++) {
								JSONObject infoObj = m_currentObjects
										.getJSONObject(j);
								
								if (objId.equals(infoObj.getString("i"))) {
									JSONObject targetObj = curObj;
									targetObj.put("t", infoObj.getString("t"));
									targetObj.put("i", infoObj.getString("i"));
									if (infoObj.has("v")) {
										targetObj.put("v", infoObj.get("v"));
									}
									if (infoObj.has("s")) {
										targetObj.put("s", infoObj.get("s"));
									}
									if (commondefine.debug){
										Log.v(TAG, infoObj.get("t").toString());
									}
									// Voice dialers and doorstations are left out of the list but
									// stay in the structure.
									if (!infoObj.get("t").toString().equals("fox.voipdialer") && !infoObj.get("t").toString().equals("fox.doorstation")){
										muArray.put(targetObj);
									}
									
									// Only the first object with a matching id is merged.
									break;
								}
							}
						}
					}
				}
				// When there are no children the result is an empty array, and null only when
				// rootObject is null; either way message 5 is sent.
				result = muArray;
			} else {
				if (commondefine.debug) {
					Log.v("login", "getDeepStructure: result is null");
				}
			}

			Message msg = ControlsListActivity.m_Handler.obtainMessage();
			msg.what = 5;
			msg.obj = result;

			if (commondefine.debug) {
				Log.v("login", "Send Handler true");
			}
			ControlsListActivity.m_Handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parent;
	}
	

	/**
	 * The id order is "p", "r", "i". An entry with none of them, such as a category with only "c",
	 * pushes null, so going up from it later peeks a null parent.
	 */
	public static void addValueToHistory(JSONObject rootObject) {
		String rootObjectId = null;
		try {
			if (rootObject.has("p")) {
				rootObjectId = rootObject.getString("p");
			} else if (rootObject.has("r")) {
				rootObjectId = rootObject.getString("r");
			} else if (rootObject.has("i")) {
				rootObjectId = rootObject.getString("i");
			} else if (rootObject.has("c")) {
				if (commondefine.debug) {
					Log.v("login", "we have categories");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		history.add(rootObjectId);
	}

	// search child array for rootObjectId string
	private static JSONArray searchChildArray(String rootObjectId) {
		// Breadth-first search, one level at a time: each entry is checked against the id (read as
		// "p", "r", then "i"), and the children of every entry are queued for the next level. It
		// returns the first match's "o"; a match without "o" throws, which is caught and gives
		// null, as does no match.
		JSONArray level = m_currentStructure;
		if (level != null) {
			try {
				while (true) {
					JSONArray nextLevel = new JSONArray();
					for (int i = 0; i < level.length(); i++) {
						String objId = null;
						JSONObject entry = level.getJSONObject(i);
						if (entry.has("p")) {
							objId = entry.getString("p");
						} else if (entry.has("r")) {
							objId = entry.getString("r");
						} else if (entry.has("i")) {
							objId = entry.getString("i");
						}

						if (objId != null && objId.equals(rootObjectId)) {
							return entry.getJSONArray("o");
						}

						// if a "o" exist -> add object to new level Array
						if (entry.has("o")) {
							JSONArray array = entry.getJSONArray("o");
							for (int j = 0; j < array.length(); j++) {					
								nextLevel.put(array.get(j));
							}
						}
					}
					level = nextLevel;
					if (level.length() <= 0) {
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Only "p" and "r" ids are looked up, so a leaf control with only "i" gives null. A category
	 * with "c" searches for a null id, which nothing matches, so the result is also null.
	 */
	private static JSONArray searchChildArray(JSONObject rootObject) {
		JSONArray array = null;
		String rootObjectId = null;
		try {
			if (rootObject.has("p")) {
				rootObjectId = rootObject.getString("p");
			} else if (rootObject.has("r")) {
				rootObjectId = rootObject.getString("r");
			} else if (rootObject.has("c")) {
				if (commondefine.debug) {
					Log.v("login", "we have categories");
				}
			} else {
				return array;
			}
			array = searchChildArray(rootObjectId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Finds the entry with this id by the same breadth-first walk, then returns the children of
	 * its parent, that is, its siblings including itself. When there is no match, or the parent
	 * lookup fails, an empty array is returned.
	 */
	private static JSONArray searchParentArray(String rootObjectId) {
		JSONArray result = new JSONArray();
		if (rootObjectId != null && rootObjectId.length() > 0) {
			try {
				JSONArray level = m_currentStructure;

				while (true) {
					JSONArray nextLevel = new JSONArray();
					for (int i = 0; i < level.length(); i++) {
						String objId = null;
						JSONObject entry = level.getJSONObject(i);
						if (entry.has("p")) {
							objId = entry.getString("p");
						} else if (entry.has("r")) {
							objId = entry.getString("r");
						} else if (entry.has("i")) {
							objId = entry.getString("i");
						}
						if (objId != null && objId.equals(rootObjectId)) {
							// if the object we search found, we have to search
							// for the parent
							JSONObject obj = searchParentObject(entry);
							result = searchChildArray(obj);
							return result;
						} else {
							// we can search for the children
							if (entry.has("o")) {
								JSONArray array = entry.getJSONArray("o");
								for (int j = 0; j < array.length(); j++) {
									nextLevel.put(array.get(j));
								}
							}
						}
					}
					level = nextLevel;
					if (level.length() <= 0) {
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The id is taken from "p", then "i"; "r" is not read here. A null object gives an empty
	 * array.
	 */
	private static JSONArray searchParentArray(JSONObject rootObject) {
		JSONArray result = new JSONArray();

		String rootObjectId = null;
		if (rootObject != null) {
			if (commondefine.debug) {
				Log.v("login",
						"rootObject at searchParentArray: "
								+ rootObject.toString());
			}
			try {
				if (rootObject.has("p")) {
					rootObjectId = rootObject.getString("p");
				} else if (rootObject.has("i")) {
					rootObjectId = rootObject.getString("i");
				}
				result = searchParentArray(rootObjectId);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns the first entry, level by level, whose "o" holds a child with this id, or null when
	 * the id is top-level or absent. nextLevel gathers the children of every entry on the level,
	 * so an entry's scan also covers the children of earlier entries, which have already been
	 * checked.
	 */
	public static JSONObject searchParentObject(String rootObjectId) {

		JSONObject result = null;
		if (rootObjectId != null && rootObjectId.length() > 0) {
			try {
				JSONArray level = m_currentStructure;
				if (commondefine.debug) {
					Log.v("login",
							"currentsturcture: " + m_currentStructure.toString());
				}

				while (true) {
					JSONArray nextLevel = new JSONArray();
					for (int i = 0; i < level.length(); i++) {
						JSONObject entry = level.getJSONObject(i);
						result = entry;
						// search for "o" in the entry
						if (entry.has("o")) {
							if (commondefine.debug) {
								Log.v("login", "yes, there is a o!");
							}
							JSONArray array = entry.getJSONArray("o");
							for (int j = 0; j < array.length(); j++) {
								nextLevel.put(array.getJSONObject(j));
							}
							for (int j = 0; j < nextLevel.length(); j++) {
								JSONObject obj = nextLevel.getJSONObject(j);
								String objId = null;
								if (obj.has("p")) {
									objId = obj.getString("p");
								} else if (obj.has("r")) {
									objId = obj.getString("r");
								} else if (obj.has("i")) {
									objId = obj.getString("i");
								}
								if (objId != null && objId.equals(rootObjectId)) {
									return result;
								}
							}

						}
					}
					level = nextLevel;
					if (level.length() <= 0) {
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The id is taken from "p", then "i"; an object with only "r" is looked up with a null id and
	 * gives null.
	 */
	public static JSONObject searchParentObject(JSONObject rootObject) {

		JSONObject object = null;
		String rootObjectId = null;
		if (rootObject == null) {
			if (commondefine.debug) {
				Log.v("login", "we are returning null :(");
			}
			return object;
		} else {
			try {
				if (rootObject != null) {
					if (rootObject.has("p")) {
						rootObjectId = rootObject.getString("p");
					} else if (rootObject.has("i")) {
						rootObjectId = rootObject.getString("i");
					}
					return searchParentObject(rootObjectId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (commondefine.debug) {
			Log.v("login", "we are returning null");
		}
		return object;
	}
	
	
	/**
	 * perform Poll to miniserver for dynamic values
	 */
	// gets the new values of the Miniserver
	private static void performPoll() {
		if (commondefine.debug) {
			Log.v(TAG, "perform Poll");
		}
		if (m_currentStructure != null && m_currentStructure.length() == 0) {
			m_pollRequestCount = 0;
			m_sendGetMsgTimerFlag = false;
		} else {
			if (m_pollRequestCount > 1000) {
				m_pollRequestCount = 2;
			}
			m_pollRequestCount++;

			if (m_pollRequestCount == 1) {
				m_sendGetMsgTimerFlag = true;
			}
		}
		String pollURL = "http://" + m_serverIP + ":" + m_serverPort + "/json/"
				+ m_sessionID + "/poll";
		String log = "Sending Poll Request to " + pollURL;
		if (commondefine.debug) {
			Log.v("//////////////", log);
		}
		// To check if the last Poll is finished
		if (currentPollFinished) {
			sendRequest(pollURL, 4);
			currentPollFinished = false;
		}
	}

	// fetched the new values for the Miniserver
	private static void fetchPoll(String data) {
		JSONObject currentPoll = null;
		try {
			if (data != null) {
				currentPoll = new JSONObject(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (currentPoll != null) {
			if (currentPoll.has("error")) {
				m_bDrivePoll = false;
				performLogin(m_serverIP, Integer.parseInt(m_serverPort),
						m_userName, m_userPassword);
				if (commondefine.debug) {
					Log.d(TAG, "current_obj... " + m_currentObjectIds.toString());
				}
				currentPollFinished = true;
				return;
			} else {
				if (commondefine.debug) {
					Log.d(TAG, "current_obj... " + m_currentObjectIds.toString());
				}
				changeCurrentObject(currentPoll);
				currentPollFinished = true;
			}
		} else {
			if (commondefine.debug) {
				Log.d(TAG, "current_obj... " + m_currentObjectIds.toString());
			}
			changeCurrentObject(currentPoll);
			currentPollFinished = true;
		}

		if (!logout) {
			try {
				// The pause runs on the worker thread, so it delays only the next poll and not the
				// UI.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Post PollMessage to handler
			if (commondefine.debug) {
				Log.v(TAG, "sending poll request to handler");
			}
			m_Handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Merges a poll reply of the form {"values":[{"i":id,"v":{key:{...}}},...]} into
	 * m_currentObjects. Each changed object takes the new values and is dispatched to the screen
	 * if it is shown. Unchanged objects are carried over in the same order, and the rebuilt array
	 * replaces m_currentObjects. A null reply or one without "values" leaves everything as it is.
	 */
	private static void changeCurrentObject(JSONObject object) {
		try {
			if (object != null && object.has("values")) {
				if(commondefine.debug){
					Log.d("JSONPARSER", "we starting with changeCurrentObject");
				}
				//Get Changedflag
				JSONObject flag = getChangedFlag(object);
				//get values for the Array
				JSONArray valuesAry = object.getJSONArray("values");
				// Matched value entries are taken out of remainingValues, so each later object
				// scans only what is still unclaimed.
				JSONArray remainingValues = valuesAry;
				JSONArray specialAry = new JSONArray();
				JSONArray result = new JSONArray();
				if (m_currentObjects != null) {
					for (int i = 0; i < m_currentObjects.length(); i++) {
						JSONObject objEntry = m_currentObjects.getJSONObject(i);
						String objectId = objEntry.getString("i");
						JSONObject mergedObj = objEntry;
						//Proof if flag has changed values
						if (flag.has(objectId)) {
							// specialAry is rebuilt for every changed object, so it holds only the
							// "v" maps of this object's values.
							specialAry = new JSONArray();
							//go through all the values
							valuesAry = remainingValues;
							for (int j = 0; j < valuesAry.length(); j++) {
								JSONObject valueEntry = valuesAry
										.getJSONObject(j);
								// Only the first key of each value's "v" is used; for
								// {"v":{"val":{"#":"1"}}} the key is "val".
								Iterator<String> keys = valueEntry.getJSONObject("v").keys();
								String key = null;
								if(keys.hasNext()){
									key = keys.next();
								}
								JSONObject value = null;
								if (valueEntry.has("v")) {
									JSONObject temp = valueEntry
											.getJSONObject("v");
									if (temp.has(key))
										value = temp.getJSONObject(key);
								}
								String valueId = valueEntry.getString("i");
								String type = objEntry.getString("t");
								//Compare the value id and the current object id
								if (valueId.equals(objectId)) {
									mergedObj.put("i", valueId);
									mergedObj.put("t", type);
									JSONObject mergedValue = new JSONObject();
									if (objEntry.has("v")) {
										mergedValue = mergedObj
												.getJSONObject("v");
									}
									// mergedValue is the object's own "v" map when it has one, so
									// keys not named in this poll keep their earlier values. For
									// example, {"a":..,"b":..} with "a" polled keeps "b".
									mergedValue.put(key, value);
									mergedObj.put("v", mergedValue);
									
									//Get special values for scenemgr, visu, scheduler
									if (type.equals("fox.scenemgr")
											|| type.equals("fox.visu")
											|| type.equals("fox.scheduler")) {
										specialAry
												.put(valueEntry.get("v"));
									}
									// Removal relies on reference equality, which works here
									// because valueEntry was taken from the same remainingValues
									// elements.
									remainingValues = RemoveJSONArray(
											remainingValues, valueEntry);
								}
							}
							result.put(mergedObj);
							if (commondefine.debug){
								Log.d("JSONPARSER", m_currentObjectIds.toString());
							}
							if (commondefine.debug){
								Log.d("JSONPARSER", mergedObj.getString("i"));
							}
							//Proof if current object is shown and has an "v"
							if (containsString(m_currentObjectIds,
									mergedObj.getString("i"))) {
									if (mergedObj.has("v")) {
										if (commondefine.debug){
											Log.d("JSONPARSER", "we have i and v");
										}
										if (mergedObj.getString("t").equals(
												"fox.scenemgr")) {
											// Scene and scheduler updates go to their own
											// activities when getOrientation() is 1; otherwise
											// they go to the list activity as message 20 or 21
											// with the same special array.
											if (ControlsListActivity
													.getOrientation() == 1) {
												// send value to Handler of the scene manager
												Message msg;
												msg = SceneManagerActivity.m_Handler
														.obtainMessage();
												msg.what = 6;
												msg.obj = specialAry;
											
												SceneManagerActivity.m_Handler
														.sendMessage(msg);
											} else {
												//send value to Handler for the Landscape layout
												Message msg;
												msg = ControlsListActivity.m_Handler
														.obtainMessage();
												msg.obj = specialAry;
												msg.what = 20;
												ControlsListActivity.m_Handler
														.sendMessage(msg);
											}
											// Scheduler
										} else if (mergedObj.getString("t")
												.equals("fox.scheduler")) {
											if (ControlsListActivity
													.getOrientation() == 1) {
												// send value to scheduler handler
												Message msg;
												msg = SchedulerActivity.m_Handler
														.obtainMessage();
												msg.what = 6;
												msg.obj = specialAry;
												SchedulerActivity.m_Handler
														.sendMessage(msg);
											} else {
												//send value to Handler for the Landscape layout
												Message msg;
												msg = ControlsListActivity.m_Handler
														.obtainMessage();
												msg.obj = specialAry;
												msg.what = 21;
												ControlsListActivity.m_Handler
														.sendMessage(msg);
											}

										} else {
											if(commondefine.debug){
												Log.v(TAG, "we are here and send it to the controlslistacteivity");
											}
											Message msg = ControlsListActivity.m_Handler
													.obtainMessage();
											msg.what = 6;
											msg.obj = mergedObj;
											ControlsListActivity.m_Handler
											.sendMessage(msg);
										}
									}
								
							}

							// Visu updates are handled whether or not they are shown. The first
							// special entry decides: "dispme" or "disppage" sends the array to
							// performVisuDisplay, and anything else goes to m_msgProcessing.
							if (mergedObj.getString("t").equals("fox.visu")) {
								JSONObject obj = specialAry.getJSONObject(0);
								if (obj.has("dispme") || obj.has("disppage")) {
									performVisuDisplay(specialAry);
								} else {
									m_msgProcessing
											.analysisRecievedData(specialAry);
								}
							}
						} else {
							// unchanged objects are kept
							result.put(mergedObj);
						}
					}
				}
				if(commondefine.debug){
					Log.d(TAG, "setting m_currentObjects1");
				}

				// The array is rebuilt only when "values" was present; a JSONException partway
				// leaves the old array, though the objects already merged in place keep their
				// changes.
				m_currentObjects = result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses a JSON array of {id, name} into a map sorted by id; a duplicate id keeps the last
	 * name. On a JSONException the map holds the entries parsed up to the failing one.
	 */
	public TreeMap<Integer, String> getIdAndNameFromWeeklyScheduler(
			String json) {
		TreeMap<Integer,String> map = new TreeMap<Integer,String>();
		try{
			JSONArray array = new JSONArray(json);
			for(int i=0; i<array.length();i++){
				JSONObject object  = array.getJSONObject(i);
				int id = object.getInt("id");
				String name = object.getString("name");
				if(commondefine.debug){
					Log.d("json", "id and name: " + id + " " + name);
				}
				map.put(id, name);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return map;
	}

	private static void performVisuDisplay(JSONArray array) {
	}

	/**
	 * Breadth-first search that keeps a list of path strings in step with the entries of each
	 * level. Only entries with "o" add child paths, in the same order as their children are
	 * queued. For [A, B{o:[X,Y,Z]}], the top paths are "0,0" and "0,1", B's children get
	 * "0,1,0".."0,1,2", and Z yields ["0","1","2"]. It returns null when the id is absent.
	 */
	public ArrayList<String> getPathArray(String objID) throws JSONException {
		String rootObjectID = objID;
		JSONArray level = m_currentStructure;
		if (level != null) {
			ArrayList<String> pathsLevel = getCurrentPathAry("0", level.length());
			while (true) {
				JSONArray nextLevel = new JSONArray();
				ArrayList<String> nextPaths = new ArrayList<String>();
				int index = 0;
				for (int i = 0; i < level.length(); i++) {
					String objId = null;
					JSONObject entry = level.getJSONObject(i);
					if (entry.has("p")) {
						objId = entry.getString("p");
					} else if (entry.has("r")) {
						objId = entry.getString("r");
					} else if (entry.has("i")) {
						objId = entry.getString("i");
					}

					/* Id founded */
					if (objId.equals(rootObjectID)) {
						ArrayList<String> list = new ArrayList<String>();
						String str = pathsLevel.get(index);
						String[] strAry = str.split(",");

						for (int j = 0; j < strAry.length; j++) {
							list.add(strAry[j]);
						}

						return list;
					} else {
						/* if a "o" exist -> add to newLevel */
						if (entry.has("o")) {
							JSONArray array = entry.getJSONArray("o");
							for (int j = 0; j < array.length(); j++) {
								JSONObject obj = array.getJSONObject(j);
								nextLevel.put(obj);
							}
							nextPaths.addAll(getCurrentPathAry(
									pathsLevel.get(index), array.length()));
						}
						index++;

					}
				}
				level = nextLevel;
				pathsLevel = nextPaths;
				if (level.length() <= 0) {
					break;
				}
			}
		}
		return null;
	}

	@SuppressLint("DefaultLocale")
	private ArrayList<String> getCurrentPathAry(String prevPath, int count) {
		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Each path is the parent path followed by the child's index; "0" with count 2 gives
			// "0,0" and "0,1".
			String path = String.format("%s,%d", prevPath, i);
			result.add(path);
		}
		return result;
	}

	// return true if the string is in the list
	public static boolean containsString(ArrayList<String> stringArray,
			String str) {
		// Linear scan using equals; for example, an empty list always gives false.
		boolean result = false;
		for (String string : stringArray) {
			if (string.equals(str)) {
				result = true;
				break;
			}
		}
		return result;
	}

	// will check if object exists in JSONArray
	public boolean containsObject(JSONArray jarray, Object object) {
		if (jarray != null) {
			try {
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject obj = jarray.getJSONObject(i);
					// JSONObject does not override equals, so this is true only for the very same
					// instance.
					if (obj.equals(object)) {
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * Returns a new array with every element that is the same instance as object left out; the
	 * input array is not changed. A non-object element throws, and the part built so far is
	 * returned.
	 */
	public static JSONArray RemoveJSONArray(JSONArray jarray, JSONObject object) {
		JSONArray Njarray = new JSONArray();
		if (jarray != null) {
			try {
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject obj = jarray.getJSONObject(i);
					if (!obj.equals(object)) {
						Njarray.put(jarray.get(i));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return Njarray;
	}

	public JSONArray InsertJSONArray(JSONArray jarray, JSONObject object,
			int index) {
		// Builds a new array with object placed at index, where 0 puts it first and
		// jarray.length() puts it last. An index past the length throws while copying, and the
		// part built so far is returned.
		JSONArray Njarray = new JSONArray();
		if (jarray != null) {
			try {
				for (int i = 0; i < index; i++) {
					Njarray.put(jarray.getJSONObject(i));
				}
				Njarray.put(object);
				for (int i = index; i < jarray.length(); i++) {
					Njarray.put(jarray.getJSONObject(i));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return Njarray;
	}

	/**
	 * Turns the poll values into a set, {id: true}, of the ids changed in this reply; an id that
	 * appears twice becomes one key.
	 */
	private static JSONObject getChangedFlag(JSONObject object) {
		JSONObject result = new JSONObject();
		try {
			JSONArray array = object.getJSONArray("values");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					String id1 = obj.getString("i");
					result.put(id1, true);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	// get the Current value to the CurrentId's
	public void getCurrentValue(ArrayList<String> objectId) {
		// Replays the stored values of the requested ids to the list activity as message 6, as a
		// fresh poll would. Scene managers and visus are skipped, as are objects without "v".
		try {
			if (m_currentObjects != null) {
				for (int i = 0; i < m_currentObjects.length(); i++) {
					JSONObject entry = m_currentObjects.getJSONObject(i);
					if (containsString(objectId, entry.getString("i"))) {
						if (entry.has("v")) {
							if (!entry.get("t").toString()
									.equals("fox.scenemgr")
									&& !entry.get("t").toString()
											.equals("fox.visu")) {
								if (commondefine.debug) {
									Log.v("teeeest",
											"getCurrentValue JSONPARSER");
								}
								Message msg = ControlsListActivity.m_Handler
										.obtainMessage();
								msg.what = 6;
								msg.obj = entry;
								ControlsListActivity.m_Handler.sendMessage(msg);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getCurrentValueLandscape(ArrayList<String> objectId) {
		try {
			if (m_currentObjects != null) {
				for (int i = 0; i < m_currentObjects.length(); i++) {
					JSONObject entry = m_currentObjects.getJSONObject(i);
					if (containsString(objectId, entry.getString("i"))) {
						if (entry.has("v")) {
							if (!entry.get("t").toString()
									.equals("fox.scenemgr")
									&& !entry.get("t").toString()
											.equals("fox.visu")) {
								if (commondefine.debug) {
									Log.v("teeeest",
											"getCurrentValue JSONPARSER");
								}
								Message msg = ControlsListActivity.m_Handler
										.obtainMessage();
								msg.what = 6;
								msg.obj = entry;
								ControlsListActivity.m_Handler.sendMessage(msg);
							}
						}
					}
					// These types are posted whatever the requested ids and even without "v". An
					// entry that also passes the first check is posted once by each branch.
					if (entry.get("t").equals("fox.tv.simple")
							|| entry.get("t").equals("fox.visu.txtedit")
							|| entry.get("t").equals("fox.visu.txtview")
							|| entry.get("t").equals("fox.scenemgr")
							|| entry.get("t").equals("fox.scheduler")
							|| entry.get("t").equals("fox.voipdialer")
							|| entry.get("t").equals("fox.message")) {
						Message msg = ControlsListActivity.m_Handler.obtainMessage();
						msg.what = 6;
						msg.obj = entry;
						ControlsListActivity.m_Handler.sendMessage(msg);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This function returns Message Processing object
	 */
	public MessageProcessing getMessageProcessing() {
		return m_msgProcessing;
	}

	/**
	 * Gathers calendar id to name from the "cals" value of every visu object, whose "#" holds JSON
	 * array text. A later visu with the same calendar id overwrites the earlier name.
	 */
	public JSONObject getCalendar() {
		JSONObject result = new JSONObject();
		if (m_currentObjects != null) {
			try {
				for (int i = 0; i < m_currentObjects.length(); i++) {
					JSONObject dic1 = m_currentObjects.getJSONObject(i);
					if (dic1.has("t") && dic1.getString("t").equals("fox.visu")) {
						if (dic1.has("v")) {
							JSONObject obj1 = dic1.getJSONObject("v");
							if (obj1.has("cals")) {
								JSONObject obj2 = obj1.getJSONObject("cals");
								if (obj2.has("#")) {
									JSONArray array = new JSONArray(
											obj2.getString("#"));
									for (int j = 0; j < array.length(); j++) {
										JSONObject dic2 = array.getJSONObject(j);
										String calID = dic2.getString("id");
										Object calName = dic2.get("name");
										result.put(calID, calName);
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// send http request to miniserver
	private static void sendRequest(final String urlString, final int id) {
		// the password is not written to the log
		final String logUrl = urlString.replaceAll("pwd=[^,]*", "pwd=***");
		Thread thread = new Thread(new Runnable() {
			public void run() {
				HttpURLConnection conn = null;
				InputStream stream = null;
				try {
					if (commondefine.debug) {
						Log.v("request", "send this URL: " + logUrl);
					}
					URL url = new URL(urlString);
					conn = (HttpURLConnection) url
							.openConnection();
					// The read timeout is 15 s and the connect timeout 20 s, so a lost server ends
					// a poll within those limits.
					conn.setReadTimeout(15000); // milliseconds
					conn.setConnectTimeout(20000); // milliseconds
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					// Starts the query
					conn.connect();
					stream = conn.getInputStream();
					String data = convertStreamToString(stream);
					if (commondefine.debug) {
						Log.v("request", "got this answer: " + data);
					}

					switch (id) {
					case 1:
						fetchedLogin(data);
						break;
					case 2:
						fetchedDescription(data);
						break;
					case 3:
						fetchedStructure(data);
						break;
					case 4:
						fetchPoll(data);
						break;
					default:
						break;
					}
					stream.close();
				} catch (Exception e) {
					
					// A failed poll releases the in-flight guard but posts no new message 4;
					// polling resumes only through a new login chain.
					if (id == 4) {
						currentPollFinished = true;
					}
					// After a logout, failures of requests still in flight are ignored.
					if (!logout){
						if (e instanceof ConnectException) {
							// Only the first failure sends message 3 to the list activity and
							// message 9 to this class; m_connectException stays set until
							// fetchedStructure clears it.
							if (!m_connectException) {
								m_connectException = true;
								ControlsListActivity.m_Handler.sendEmptyMessage(3);
								m_Handler.sendEmptyMessage(9);
								Log.e("login", "JSONParser connection failed");
							}
							
							Log.e("Exception",
									"no Connection to Server: " + logUrl);
							
						}else if (e instanceof UnknownHostException) {
							if (!m_connectException) {
								m_connectException = true;
								ControlsListActivity.m_Handler.sendEmptyMessage(3);
								m_Handler.sendEmptyMessage(9);
								Log.e("login", "Unknown Host");
							}
							Log.e("Exception",
								"no Connection to Server: " + logUrl);
						} else {
							if (!m_connectException) {
								e.printStackTrace();
								m_connectException = true;
								// Loss Connection
								m_Handler.sendEmptyMessage(9);
								ControlsListActivity.m_Handler.sendEmptyMessage(3);
								Log.e("login", "other exception");
							}
							Log.e("Exception",
									"no Connection to Server: " + logUrl);
						}
					}
				} finally {
					// The stream may already be closed after a successful reply; a second close is
					// harmless and its exception is swallowed.
					if (stream != null) {
						try {
							stream.close();
						} catch (Exception ignored) {
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});

		thread.start();
	}

	static String convertStreamToString(InputStream is) {
		// The delimiter "\\A" matches only at the start of the input, so next() returns the whole
		// stream as one token, and an empty stream gives "".
		Scanner s = new Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

}
