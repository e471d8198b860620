package com.altadex.common;

import android.app.Activity;
import android.graphics.Typeface;

import com.altadex.common.databases.DBAppDataHelper;
import com.altadex.common.databases.DBDoorCameraHelper;
import com.altadex.common.databases.DBDoorDTMFHelper;
import com.altadex.common.databases.DBDoorStationHelper;
import com.altadex.common.databases.DBPhonebookHelper;
import com.altadex.common.databases.DBProfileHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * State that the whole app shares: the debug switch, the font, the parser of the server
 * connection, the screen in front, the database helpers, the door stations and the SIP flags.
 */
public class commondefine {
	public static boolean debug = false;

	/** font file in assets, loaded into tf when the control list starts */
	public static String font = "DejaVuSans.ttf";
	public static Typeface tf;

	public static JSonParser JSONPARSER;
	public static PopupMessage POPUPMESSAGE;
	/** the resumed activity, null while none is */
	public static Activity CURRENT_ACTIVITY;

	public static DBProfileHelper PROFILE_DB;
	public static DBAppDataHelper APPDATA_DB;
	public static DBPhonebookHelper PHONEBOOK_DB;
	public static DBDoorStationHelper DOORSTATION_DB;
	public static DBDoorDTMFHelper DTMF_DB;
	public static DBDoorCameraHelper CAMERA_DB;

	/** door stations by key: the station's primary key, or the server object's id */
	public static Map<String, Doorstation> doorstations = new HashMap<String, Doorstation>();

	public static boolean switchToSip = false;
	public static boolean sipRegistrationSuccessfully = false;
	public static boolean sendLogin = false;
	/** push token sent with the login */
	public static String registerToken;
	public static SipClient sipClient;
	/** the scheduler entry that the date screens edit */
	public static ScheduleEntry SCHENTRY;

	/** labels of the account modes, by mode value */
	public static String[] mode = {"Control", "Control + SIP", "SIP"};

	/** labels of the screen orientation modes, by mode value */
	public static Map<Integer, String> orientationMode = new TreeMap<Integer, String>();
	/** labels of the heating modes, by mode value */
	public static Map<Integer, String> weeklySchedulerMode = new TreeMap<Integer, String>();
	static {
		orientationMode.put(0, "Auto");
		orientationMode.put(1, "Portrait");
		orientationMode.put(2, "90°");
		orientationMode.put(3, "180°");
		orientationMode.put(4, "270°");
		weeklySchedulerMode.put(0, "Auto");
		weeklySchedulerMode.put(1, "Comfort");
		weeklySchedulerMode.put(2, "Standby");
		weeklySchedulerMode.put(3, "Economy");
		weeklySchedulerMode.put(4, "Building protection");
	}

	/** forgets the state of the ended session */
	public static void deleteValues() {
		sendLogin = false;
		switchToSip = false;
		SCHENTRY = null;
	}
}
