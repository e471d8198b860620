/*
 * Application subclass built on NgnApplication whose constructor only logs its creation when
 * commondefine.debug is set.
 */
package com.altadex.imsdroid;

import android.util.Log;

import com.altadex.common.commondefine;

import org.doubango.ngn.NgnApplication;

public class IMSDroid extends NgnApplication {
    private final static String TAG = IMSDroid.class.getCanonicalName();

    public IMSDroid() {
        if (commondefine.debug)
            Log.d(TAG, "IMSDroid()");
    }
}
