/* Stand-in for android.net.sip.SipManager, which android-all 15 no longer has. */
package android.net.sip;

import android.content.Context;

/** The platform's SIP API is gone: the stand-in answers that the device has none. */
public class SipManager {
	public static boolean isApiSupported(Context context) {
		return false;
	}

	public static boolean isVoipSupported(Context context) {
		return false;
	}
}
