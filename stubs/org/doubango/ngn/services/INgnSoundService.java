/* Stand-in for doubango's android-ngn-stack org.doubango.ngn.services.INgnSoundService. */
package org.doubango.ngn.services;

/** the tones of a call */
public interface INgnSoundService {
	void startRingBackTone();

	void stopRingBackTone();

	void stopRingTone();
}
