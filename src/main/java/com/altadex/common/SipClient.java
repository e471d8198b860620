package com.altadex.common;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.altadex.common.databases.ProfileData;
import com.altadex.imsdroid.Engine;

import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.utils.NgnConfigurationEntry;

import java.util.Map;

/**
 * The app's SIP client on top of the NGN engine: registers the checked profile's SIP account,
 * places and takes calls, and keeps the call going on in SipAudioCallSingleton. Stack events reach
 * IncomingCallReceiver, which register puts in place. Message 17 on m_Handler logs out.
 */
public class SipClient {
	private static final String TAG = SipClient.class.getCanonicalName();

	/** 1 while the call is a door station's, 0 for a call of the dialer */
	public static int callingMode = 0;

	private static IncomingCallReceiver mReceiver;

	public static Handler m_Handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				logout();
				break;
			}
		}
	};

	/**
	 * Sets the account in the engine's configuration and registers with the server. The display
	 * name is the SIP user, which the dialer refuses to call.
	 */
	public static void register(String server, String user, String pwd, int port, Context ctx) {
		if (commondefine.debug) Log.v(TAG, "register " + user + "@" + server + ":" + port);
		NgnEngine engine = Engine.getInstance();
		INgnConfigurationService config = engine.getConfigurationService();
		config.putString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME, user);
		config.putString(NgnConfigurationEntry.IDENTITY_IMPI, user);
		config.putString(NgnConfigurationEntry.IDENTITY_IMPU, "sip:" + user + "@" + server);
		config.putString(NgnConfigurationEntry.IDENTITY_PASSWORD, pwd);
		config.putString(NgnConfigurationEntry.NETWORK_REALM, server);
		config.putString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, server);
		config.putInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, port);

		// The stack's broadcasts are implicit, so the receiver is registered here, once.
		if (mReceiver == null) {
			mReceiver = new IncomingCallReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT);
			filter.addAction(NgnInviteEventArgs.ACTION_INVITE_EVENT);
			ctx.getApplicationContext().registerReceiver(mReceiver, filter);
		}

		if (!engine.isStarted()) {
			engine.start();
		}
		engine.getSipService().register(ctx);
	}

	/**
	 * Calls a SIP id or number at the checked profile's SIP server. The new session becomes the
	 * current call before it is placed, as the call screens read its state.
	 */
	public static void makeCall(String sipId, NgnMediaType mediaType) {
		ProfileData profileData = commondefine.PROFILE_DB.getCheckedProfileData();
		String uri = "sip:" + sipId + "@" + profileData.sipServer;
		if (commondefine.debug) Log.v(TAG, "makeCall " + uri);
		NgnAVSession session = NgnAVSession.createOutgoingSession(mediaType);
		SipAudioCallSingleton.setInstance(session);
		session.makeCall(uri);
	}

	public static boolean acceptCall(NgnAVSession session) {
		return session != null && session.acceptCall();
	}

	/** hangs up the current call */
	public static void hangUpCall() {
		NgnAVSession session = SipAudioCallSingleton.getInstance();
		if (session != null) {
			session.hangUpCall();
		}
	}

	/** the key in commondefine.doorstations of the station with this SIP id, or null */
	public static String getObjIdFromSipId(String sipId) {
		for (Map.Entry<String, Doorstation> entry : commondefine.doorstations.entrySet()) {
			if (sipId != null && sipId.equals(entry.getValue().getSipId())) {
				return entry.getKey();
			}
		}
		return null;
	}

	/** unregisters and stops the engine */
	private static void logout() {
		if (commondefine.debug) Log.v(TAG, "logout");
		NgnEngine engine = Engine.getInstance();
		engine.getSipService().unRegister();
		engine.stop();
		commondefine.sipRegistrationSuccessfully = false;
	}
}
