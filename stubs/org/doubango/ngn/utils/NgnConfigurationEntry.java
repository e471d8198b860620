/* Stand-in for doubango's android-ngn-stack org.doubango.ngn.utils.NgnConfigurationEntry. */
package org.doubango.ngn.utils;

/** the keys of the stack's settings, and their defaults */
public class NgnConfigurationEntry {
	public static final String IDENTITY_DISPLAY_NAME = "IDENTITY_DISPLAY_NAME";
	public static final String IDENTITY_IMPI = "IDENTITY_IMPI";
	public static final String IDENTITY_IMPU = "IDENTITY_IMPU";
	public static final String IDENTITY_PASSWORD = "IDENTITY_PASSWORD";
	public static final String NETWORK_REALM = "NETWORK_REALM";
	public static final String NETWORK_PCSCF_HOST = "NETWORK_PCSCF_HOST";
	public static final String NETWORK_PCSCF_PORT = "NETWORK_PCSCF_PORT";

	public static final String DEFAULT_IDENTITY_DISPLAY_NAME = "John Doe";
}
