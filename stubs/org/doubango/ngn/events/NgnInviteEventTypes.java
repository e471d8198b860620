/* Stand-in for doubango's android-ngn-stack org.doubango.ngn.events.NgnInviteEventTypes. */
package org.doubango.ngn.events;

public enum NgnInviteEventTypes {
	INCOMING,
	INPROGRESS,
	RINGING,
	EARLY_MEDIA,
	CONNECTED,
	TERMWAIT,
	TERMINATED
}
