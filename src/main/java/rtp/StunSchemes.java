/*
 * Holds the two STUN URI scheme names as constants.
 */
package rtp;

public final class StunSchemes {
	
	public final static String stunScheme  = "stun";
	public final static String stunsScheme = "stuns";
	
	private StunSchemes() {
		// empty
	}
	
}
