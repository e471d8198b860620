/* Stand-in for doubango's android-ngn-stack org.doubango.ngn.services.impl.NgnSipService; it opens no socket. */
package org.doubango.ngn.services.impl;

import android.content.Context;
import android.content.Intent;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventTypes;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnInviteSession.InviteState;

/**
 * Keeps the registration state and broadcasts its changes after setting it. What the network
 * would bring enters through the calls under "from the network": the registrar's answer, a call
 * arriving, and the far end ringing, answering or hanging up.
 */
public class NgnSipService implements INgnSipService {
	private boolean mRegistering;
	private boolean mRegistered;

	@Override
	public boolean isRegistered() {
		return mRegistered;
	}

	/** sends the registration; the registrar's answer completes it */
	@Override
	public boolean register(Context context) {
		if (!NgnEngine.getInstance().isStarted()) {
			return false;
		}
		mRegistering = true;
		broadcast(NgnRegistrationEventTypes.REGISTRATION_INPROGRESS);
		return true;
	}

	@Override
	public boolean unRegister() {
		mRegistering = false;
		if (!mRegistered) {
			return false;
		}
		broadcast(NgnRegistrationEventTypes.UNREGISTRATION_INPROGRESS);
		mRegistered = false;
		broadcast(NgnRegistrationEventTypes.UNREGISTRATION_OK);
		return true;
	}

	private static void broadcast(NgnRegistrationEventTypes type) {
		Context context = NgnApplication.getContext();
		if (context != null) {
			context.sendBroadcast(new Intent(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT)
				.putExtra(NgnEventArgs.EXTRA_EMBEDDED, new NgnRegistrationEventArgs(type)));
		}
	}

	// ---- from the network ----

	/** the registrar answers the pending registration with a SIP status code; 2xx registers */
	public void registrarAnswered(int sipCode) {
		if (!mRegistering) {
			return;
		}
		mRegistering = false;
		mRegistered = sipCode >= 200 && sipCode < 300;
		broadcast(mRegistered ? NgnRegistrationEventTypes.REGISTRATION_OK : NgnRegistrationEventTypes.REGISTRATION_NOK);
	}

	/** an audio call arrives from a SIP id ("door1" or "sip:door1@host") */
	public NgnAVSession incomingCall(String fromSipId) {
		return NgnAVSession.createIncomingSession(NgnMediaType.Audio, fromSipId);
	}

	public boolean remoteRinging(long sessionId) {
		NgnAVSession session = NgnAVSession.getSession(sessionId);
		if (session == null || session.getState() != InviteState.INPROGRESS) {
			return false;
		}
		session.setState(InviteState.REMOTE_RINGING, NgnInviteEventTypes.RINGING);
		return true;
	}

	public boolean remoteAnswered(long sessionId) {
		NgnAVSession session = NgnAVSession.getSession(sessionId);
		if (session == null || (session.getState() != InviteState.INPROGRESS && session.getState() != InviteState.REMOTE_RINGING)) {
			return false;
		}
		session.setState(InviteState.INCALL, NgnInviteEventTypes.CONNECTED);
		return true;
	}

	public boolean remoteHungUp(long sessionId) {
		NgnAVSession session = NgnAVSession.getSession(sessionId);
		return session != null && session.hangUpCall();
	}
}
