/* Stand-in for android.net.sip.SipProfile, which android-all 15 no longer has. The app uses it as a type only. */
package android.net.sip;

public class SipProfile {
}
