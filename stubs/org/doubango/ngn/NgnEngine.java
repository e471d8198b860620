/* Stand-in for doubango's android-ngn-stack org.doubango.ngn.NgnEngine (not on Maven Central). */
package org.doubango.ngn;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.services.INgnSoundService;
import org.doubango.ngn.services.impl.NgnConfigurationService;
import org.doubango.ngn.services.impl.NgnSipService;
import org.doubango.ngn.services.impl.NgnSoundService;

/**
 * The SIP engine: one instance holding the configuration, SIP and sound services. A subclass
 * installs itself by setting sInstance.
 */
public class NgnEngine {
	protected static NgnEngine sInstance;

	private final NgnConfigurationService mConfigurationService = new NgnConfigurationService();
	private final NgnSipService mSipService = new NgnSipService();
	private final NgnSoundService mSoundService = new NgnSoundService();
	private boolean mStarted;

	protected NgnEngine() {
	}

	public static NgnEngine getInstance() {
		if (sInstance == null) {
			sInstance = new NgnEngine();
		}
		return sInstance;
	}

	/** starts the stack; the SIP service registers only while it runs */
	public boolean start() {
		mStarted = true;
		return true;
	}

	public boolean stop() {
		mStarted = false;
		return true;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public INgnConfigurationService getConfigurationService() {
		return mConfigurationService;
	}

	public INgnSipService getSipService() {
		return mSipService;
	}

	public INgnSoundService getSoundService() {
		return mSoundService;
	}
}
