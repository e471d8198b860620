/* Stand-in for doubango's android-ngn-stack org.doubango.ngn.services.INgnSipService. */
package org.doubango.ngn.services;

import android.content.Context;

/** registration with the SIP server */
public interface INgnSipService {
	boolean isRegistered();

	boolean register(Context context);

	boolean unRegister();
}
