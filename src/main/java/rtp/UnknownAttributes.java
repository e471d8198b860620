/*
 * Holds the type codes listed in an unknown-attributes STUN attribute.
 */
package rtp;

public final class UnknownAttributes {
	
	public final int[] types;

	public UnknownAttributes(int[] types) {
		this.types = types;
	}

}
