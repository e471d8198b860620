package rtp;

/**
 * Holds a single shared integer constant and cannot be instantiated.
 */
public final class FixedHeaderConstants {
	
	public final static int magicVersion = 0x0001;
	
	private FixedHeaderConstants() {
		// empty
	}

}
