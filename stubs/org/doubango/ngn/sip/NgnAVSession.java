/* Stand-in for doubango's android-ngn-stack org.doubango.ngn.sip.NgnAVSession; it has no audio. */
package org.doubango.ngn.sip;

import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.media.NgnMediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An audio/video call. Sessions are kept by id until they end. The DTMF digits sent in the call
 * are recorded (10 is *, 11 is #).
 */
public class NgnAVSession extends NgnInviteSession {
	private static final Map<Long, NgnAVSession> sSessions = new HashMap<Long, NgnAVSession>();

	private final List<Integer> mSentDtmf = new ArrayList<Integer>();

	private NgnAVSession(NgnMediaType mediaType, String remotePartyUri) {
		super(mediaType);
		setRemotePartyUri(remotePartyUri);
		synchronized (sSessions) {
			sSessions.put(getId(), this);
		}
	}

	public static NgnAVSession createOutgoingSession(NgnMediaType mediaType) {
		return new NgnAVSession(mediaType, null);
	}

	/** a call that arrived from the far end, ringing here */
	public static NgnAVSession createIncomingSession(NgnMediaType mediaType, String remotePartyUri) {
		NgnAVSession session = new NgnAVSession(mediaType, remotePartyUri);
		session.setState(InviteState.INCOMING, NgnInviteEventTypes.INCOMING);
		return session;
	}

	public static NgnAVSession getSession(long id) {
		synchronized (sSessions) {
			return sSessions.get(id);
		}
	}

	@Override
	public void setState(InviteState state, NgnInviteEventTypes event) {
		if (state == InviteState.TERMINATED) {
			synchronized (sSessions) {
				sSessions.remove(getId());
			}
		}
		super.setState(state, event);
	}

	/** invites the far end; only a new session can */
	public boolean makeCall(String remoteUri) {
		if (getState() != InviteState.NONE) {
			return false;
		}
		setRemotePartyUri(remoteUri);
		setState(InviteState.INPROGRESS, NgnInviteEventTypes.INPROGRESS);
		return true;
	}

	public boolean acceptCall() {
		if (getState() != InviteState.INCOMING) {
			return false;
		}
		setState(InviteState.INCALL, NgnInviteEventTypes.CONNECTED);
		return true;
	}

	public boolean hangUpCall() {
		if (!isActive()) {
			return false;
		}
		setState(InviteState.TERMINATED, NgnInviteEventTypes.TERMINATED);
		return true;
	}

	/** sends a digit, 0-9, 10 for * or 11 for #, while in the call */
	public boolean sendDTMF(int digit) {
		if (getState() != InviteState.INCALL || digit < 0 || digit > 11) {
			return false;
		}
		synchronized (mSentDtmf) {
			mSentDtmf.add(digit);
		}
		return true;
	}

	/** the digits sent so far */
	public List<Integer> getSentDTMFs() {
		synchronized (mSentDtmf) {
			return new ArrayList<Integer>(mSentDtmf);
		}
	}

	public void setSpeakerphoneOn(boolean speakerOn) {
		// no audio to route
	}
}
