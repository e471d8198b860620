/* Stand-in for doubango's android-ngn-stack org.doubango.ngn.NgnApplication (not on Maven Central). */
package org.doubango.ngn;

import android.app.Application;
import android.content.Context;

/**
 * The application the SIP stack sends its broadcasts through.
 */
public class NgnApplication extends Application {
	private static NgnApplication sInstance;

	public NgnApplication() {
		sInstance = this;
	}

	/** the running application, null before it is created */
	public static Context getContext() {
		return sInstance;
	}
}
