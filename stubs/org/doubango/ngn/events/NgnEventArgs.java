/* Stand-in for doubango's android-ngn-stack org.doubango.ngn.events.NgnEventArgs. */
package org.doubango.ngn.events;

import android.os.Parcelable;

/** the arguments of a stack event, carried in the broadcast under EXTRA_EMBEDDED */
public abstract class NgnEventArgs implements Parcelable {
	public static final String EXTRA_EMBEDDED = NgnEventArgs.class.getName() + ".EXTRA_EMBEDDED";

	@Override
	public int describeContents() {
		return 0;
	}
}
