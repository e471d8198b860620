/*
 * Rebuilds the shared doorstations map for the selected profile from the station, camera and DTMF
 * tables, and sends DTMF tones over the current SIP audio call. initDoorstations needs PROFILE_DB,
 * DOORSTATION_DB, CAMERA_DB and DTMF_DB to be set beforehand; if they are not, the failure is
 * caught and only a stack trace is printed.
 */
package com.altadex.doorstations;

import android.util.Log;

import com.altadex.common.Doorstation;
import com.altadex.common.SipAudioCallSingleton;
import com.altadex.common.commondefine;
import com.altadex.common.databases.DoorCameraData;
import com.altadex.common.databases.DoorDTMFData;
import com.altadex.common.databases.DoorStationData;
import com.altadex.common.databases.ProfileData;

import java.util.ArrayList;

public class DoorstationController {
    private static final String TAG = DoorstationController.class.getCanonicalName();
    public static void initDoorstations()  {
        try {
            if(commondefine.debug)Log.v("initDS", "we are here at INIT!");
            // Cleared first so that only the stations read below remain, for example after the
            // selected profile changes.
            commondefine.doorstations.clear();
            ProfileData info = commondefine.PROFILE_DB.getCheckedProfileData();
            ArrayList<DoorStationData> readStations = commondefine.DOORSTATION_DB.readDoorStations(info.primaryKey);
            for(DoorStationData station: readStations) {
                Doorstation newStation = new Doorstation();
                newStation.setTitle(station.name);
                newStation.setSipId(station.sipId);
                // Cameras and DTMF rows are looked up by both the station key and the account key.
                ArrayList<DoorCameraData> readCameras = commondefine.CAMERA_DB.readCameras(station.primaryKey, info.primaryKey);
                ArrayList<DoorDTMFData> readDtmfs = commondefine.DTMF_DB.readDtmfs(station.primaryKey, info.primaryKey);
                String dtmf = "";
                // Only the first DTMF row is used; if there are none, the station gets an empty
                // string.
                if(readDtmfs.size()>0) dtmf = readDtmfs.get(0).dtmf;
                newStation.setDtmf(dtmf);
                ArrayList<String> names = new ArrayList<>();
                ArrayList<String> urls = new ArrayList<>();
                // Names and urls are filled in the same order, so index i in both lists belongs to
                // camera i.
                for(DoorCameraData cam: readCameras) {
                    names.add(cam.name);
                    urls.add(cam.url);
                }
                newStation.setNames(names);
                newStation.setUrls(urls);
                // Keyed by the station's primary key as text, so 7 becomes "7"; a duplicate key
                // replaces the earlier entry.
                commondefine.doorstations.put(String.valueOf(station.primaryKey), newStation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendDTMF(int action) {
        // Waits 200 ms before sending; if the wait is interrupted, the trace is printed and the
        // tone is still sent.
        try { Thread.sleep(200); } catch (InterruptedException e) {e.printStackTrace();}
        if (commondefine.debug) Log.v(TAG, "Sending dtmf: " + action);
        SipAudioCallSingleton.getInstance().sendDTMF(action);
    }
}
