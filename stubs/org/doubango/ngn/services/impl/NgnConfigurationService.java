/* Stand-in for doubango's android-ngn-stack org.doubango.ngn.services.impl.NgnConfigurationService. */
package org.doubango.ngn.services.impl;

import org.doubango.ngn.services.INgnConfigurationService;

import java.util.HashMap;
import java.util.Map;

/** keeps the settings in memory for the life of the process */
public class NgnConfigurationService implements INgnConfigurationService {
	private final Map<String, String> mValues = new HashMap<String, String>();

	@Override
	public boolean putString(String entry, String value) {
		mValues.put(entry, value);
		return true;
	}

	@Override
	public boolean putInt(String entry, int value) {
		return putString(entry, Integer.toString(value));
	}

	@Override
	public String getString(String entry, String defaultValue) {
		String value = mValues.get(entry);
		return value == null ? defaultValue : value;
	}
}
