/* Stand-in for doubango's android-ngn-stack org.doubango.ngn.sip.NgnInviteSession (with NgnSipSession's members the app calls). */
package org.doubango.ngn.sip;

import android.content.Context;
import android.content.Intent;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.media.NgnMediaType;

/**
 * A call with its state. Each change sets the state first and then broadcasts the invite event.
 */
public abstract class NgnInviteSession {
	public enum InviteState {
		NONE, INCOMING, INPROGRESS, REMOTE_RINGING, EARLY_MEDIA, INCALL, TERMINATING, TERMINATED
	}

	private static long sLastId;

	private final long mId;
	private final NgnMediaType mMediaType;
	private InviteState mState = InviteState.NONE;
	private String mRemotePartyUri;

	protected NgnInviteSession(NgnMediaType mediaType) {
		synchronized (NgnInviteSession.class) {
			mId = ++sLastId;
		}
		mMediaType = mediaType;
	}

	public long getId() {
		return mId;
	}

	public NgnMediaType getMediaType() {
		return mMediaType;
	}

	public InviteState getState() {
		return mState;
	}

	/** sets the state, then tells the app's receivers */
	public void setState(InviteState state, NgnInviteEventTypes event) {
		mState = state;
		Context context = NgnApplication.getContext();
		if (context != null) {
			context.sendBroadcast(new Intent(NgnInviteEventArgs.ACTION_INVITE_EVENT)
				.putExtra(NgnEventArgs.EXTRA_EMBEDDED, new NgnInviteEventArgs(mId, event, mMediaType)));
		}
	}

	/** started and not yet ending */
	public boolean isActive() {
		return mState != InviteState.NONE && mState != InviteState.TERMINATING && mState != InviteState.TERMINATED;
	}

	public boolean isConnected() {
		return mState == InviteState.INCALL;
	}

	public String getRemotePartyUri() {
		return mRemotePartyUri;
	}

	protected void setRemotePartyUri(String uri) {
		mRemotePartyUri = uri;
	}

	/** the user part of the far end's URI: "2001" for "sip:2001@host" */
	public String getRemotePartyDisplayName() {
		if (mRemotePartyUri == null) {
			return null;
		}
		String name = mRemotePartyUri.startsWith("sip:") ? mRemotePartyUri.substring(4) : mRemotePartyUri;
		int at = name.indexOf('@');
		return at < 0 ? name : name.substring(0, at);
	}
}
