/*
 * Applies the orientation mode stored in app data to the given activity. The mode is read fresh on
 * each call and mapped to one ActivityInfo orientation constant. Any exception while reading or
 * applying it is printed and leaves the current orientation as it was.
 */
package com.altadex.remotefox;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;

import com.altadex.common.commondefine;

public class GeneralMethods {
	private static final String TAG = GeneralMethods.class.getSimpleName();
	
	public static void setScreenOrientation(Activity activity){
		try {
			int orientationMode = commondefine.APPDATA_DB.readAppData().orientationMode;
			
			// Mode 0 forces portrait only on small and normal screens. On large or extra-large
			// screens no orientation is requested, so the activity keeps what it already had.
			switch(orientationMode){
			case 0:
				if(commondefine.debug)
					Log.v(TAG, "screenorientation auto");

				// small and normal screens are kept in portrait
				switch (activity.getResources().getConfiguration().screenLayout &
	                    Configuration.SCREENLAYOUT_SIZE_MASK) {
					case Configuration.SCREENLAYOUT_SIZE_SMALL:
					case Configuration.SCREENLAYOUT_SIZE_NORMAL:
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
				}
				break;
			case 1:
				if(commondefine.debug)
					Log.v(TAG, "screenorientation portrait");

				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 2:
				if(commondefine.debug)
					Log.v(TAG, "screenorientation 90");

				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			case 3:
				if(commondefine.debug)
					Log.v(TAG, "screenorientation 180");

				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break;
			case 4:
				if(commondefine.debug)
					Log.v(TAG, "screenorientation 270");

				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			// Unknown modes, such as 5 or -1, fall back to portrait.
			default:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
