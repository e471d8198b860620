/* Stand-in for doubango's android-ngn-stack org.doubango.ngn.services.INgnConfigurationService. */
package org.doubango.ngn.services;

/** settings of the SIP stack, by the keys of NgnConfigurationEntry */
public interface INgnConfigurationService {
	boolean putString(String entry, String value);

	boolean putInt(String entry, int value);

	String getString(String entry, String defaultValue);
}
