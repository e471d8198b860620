/* Stand-in for doubango's android-ngn-stack org.doubango.ngn.services.impl.NgnSoundService. */
package org.doubango.ngn.services.impl;

import org.doubango.ngn.services.INgnSoundService;

/** The stand-in has no audio: it plays no tone. */
public class NgnSoundService implements INgnSoundService {
	@Override
	public void startRingBackTone() {
	}

	@Override
	public void stopRingBackTone() {
	}

	@Override
	public void stopRingTone() {
	}
}
