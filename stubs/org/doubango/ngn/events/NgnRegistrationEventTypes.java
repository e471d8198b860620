/* Stand-in for doubango's android-ngn-stack org.doubango.ngn.events.NgnRegistrationEventTypes. */
package org.doubango.ngn.events;

public enum NgnRegistrationEventTypes {
	REGISTRATION_OK,
	REGISTRATION_NOK,
	REGISTRATION_INPROGRESS,
	UNREGISTRATION_OK,
	UNREGISTRATION_INPROGRESS
}
