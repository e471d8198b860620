/* Stand-in for android.net.sip.SipAudioCall, which android-all 15 no longer has. */
package android.net.sip;

import android.content.Context;

/** a call of the platform's SIP API, for a local profile */
public class SipAudioCall {
	public SipAudioCall(Context context, SipProfile localProfile) {
	}
}
