/*
 * Implements the player listener by writing each connection and playback event to the debug log,
 * and only when the app-wide debug flag is set. It keeps no state and does not affect playback.
 */
package com.altadex.subview.camera;

import android.util.Log;

import com.altadex.common.commondefine;
import com.quanoria.uv.client.rtsp.IPresentation;

public final class RtspPlayerListener
		implements RtspPlayer.IListener
{
	private static final String TAG = RtspPlayerListener.class.getSimpleName();
		@Override
		public void onConnect()
		{			
			if(commondefine.debug){Log.d(TAG, "RtspPlayerListener#onConnect(): ");}
		}

		@Override
		public void onPresentation(final IPresentation presentation)
		{
			// The log line shows whatever the presentation's toString returns.
			if(commondefine.debug){Log.d(TAG, "RtspPlayerListener#onPresentation(): " + presentation);}
		}

		@Override
		public void onPlayStart()
		{
			if(commondefine.debug){Log.d(TAG, "RtspPlayerListener#onPlayStart(): ");}
		}

		@Override
		public void onPlayStop()
		{
			if(commondefine.debug){Log.d(TAG, "RtspPlayerListener#onPlayStop(): ");}
		}

		@Override
		public void onDisconnect(final String reason)
		{
			// The reason is whatever string the caller passes to onDisconnect.
			if(commondefine.debug){Log.d(TAG, "RtspPlayerListener#onDisconnect(): " + reason);}
		}
	}
