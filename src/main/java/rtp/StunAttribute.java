/*
 * A typed STUN attribute: an integer wire type code and a decoded value whose Java class depends
 * on the type, as StunCodec reads and writes it. Named constants give the type codes.
 */
package rtp;

public final class StunAttribute {
	
	public final static int mappedAddress	  = 0x0001;
	public final static int responseAddress	  = 0x0002;
	public final static int changeRequest	  = 0x0003;
	public final static int sourceAddress	  = 0x0004;
	public final static int changedAddress	  = 0x0005;
	public final static int username		  = 0x0006;
	public final static int messageIntegrity  = 0x0008;
	public final static int errorCode		  = 0x0009;
	public final static int unknownAttributes = 0x000a;
	public final static int realm			  = 0x0014;
	public final static int nonce			  = 0x0015;
	public final static int xorMappedAddress  = 0x0020;
	/**
	 * Codes from 0x8000 upward are in the range that receivers may ignore when they do not
	 * understand them.
	 */
	public final static int serverName		  = 0x8022;
	public final static int reflectedFrom	  = 0x8023;	

	public final static int fingerprint       = 0x8028;
	public final static int responseOrigin    = 0x802B;
	public final static int otherAddress      = 0x802C;
	
	public final int type;
	
	/**
	 * Its class depends on the type: TransportAddress, Integer, String, byte[], UnknownAttributes
	 * or ErrorCode, or null for types the codec does not decode.
	 */
	public final Object value;

	public StunAttribute(int type, Object value) {
		this.type  = type;
		this.value = value;
	}

	/**
	 * Equal when the types match and the values are equal, with two null values counting as equal.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (other == null || !(other instanceof StunAttribute)) {
			return false;
		}
		final StunAttribute a = (StunAttribute) other;
		if (type != a.type) {
			return false;
		}
		return (value == null) ? (a.value == null) : value.equals(a.value);
	}

	@Override
	public int hashCode() {
		// Uses only the type, which stays consistent with equals because equal attributes always
		// share a type.
		return type;
	}	

}
