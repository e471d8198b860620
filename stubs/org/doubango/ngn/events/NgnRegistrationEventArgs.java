/* Stand-in for doubango's android-ngn-stack org.doubango.ngn.events.NgnRegistrationEventArgs. */
package org.doubango.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

/** a change of the registration with the SIP server */
public class NgnRegistrationEventArgs extends NgnEventArgs {
	public static final String ACTION_REGISTRATION_EVENT = NgnRegistrationEventArgs.class.getName() + ".ACTION_REGISTRATION_EVENT";

	private final NgnRegistrationEventTypes mType;

	/**
	 * This stub carries only the type; the library's event also carries session id, SIP code and
	 * phrase.
	 */
	public NgnRegistrationEventArgs(NgnRegistrationEventTypes type) {
		mType = type;
	}

	public NgnRegistrationEventTypes getEventType() {
		return mType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mType.name());
	}

	public static final Parcelable.Creator<NgnRegistrationEventArgs> CREATOR = new Parcelable.Creator<NgnRegistrationEventArgs>() {
		@Override
		public NgnRegistrationEventArgs createFromParcel(Parcel in) {
			return new NgnRegistrationEventArgs(NgnRegistrationEventTypes.valueOf(in.readString()));
		}

		@Override
		public NgnRegistrationEventArgs[] newArray(int size) {
			return new NgnRegistrationEventArgs[size];
		}
	};
}
