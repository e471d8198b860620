/*
 * An immutable STUN message: class, method, transaction id and attributes, never holding null
 * attributes. Equality and hashing use only the transaction id, so a response compares equal to
 * its request.
 */
package rtp;

import java.net.SocketAddress;

public final class StunMessage {
	
	public final static int CLASS_REQUEST	 = 0x0000;
	public final static int CLASS_INDICATION = 0x0001;
	public final static int CLASS_SUCCESS	 = 0x0002;
	public final static int CLASS_ERROR		 = 0x0003;
	
	private final static StunAttribute[] EMPTY_ATTRIBUTES = new StunAttribute[0];

	public final int messageClass;
	
	public final int method;
	
	public final TransactionId transactionId;
	
	public final StunAttribute[] attributes;
	
	/**
	 * Builds a message with an empty attribute array.
	 */
	public StunMessage(int messageClass, int method, TransactionId transactionId) {
		this(messageClass, method, transactionId, null);
	}
	
	public StunMessage(int messageClass, int method, TransactionId transactionId, StunAttribute[] attributes) {
		this.messageClass = messageClass;
		this.method		  = method;
		this.transactionId = transactionId;
		
		if (attributes == null) {
			attributes = EMPTY_ATTRIBUTES;
		}
		this.attributes = attributes;
	}
	
	/**
	 * Builds a success response to m, reusing its method and transaction id, with both a plain and
	 * an XOR mapped address for socketAddress. It returns null when the address cannot become a
	 * TransportAddress.
	 */
	public static StunMessage withMappedAddress(StunMessage m, SocketAddress socketAddress) {
		final TransportAddress transportAddress = TransportAddress.fromSocketAddress(socketAddress);
		if (transportAddress == null) {
			return null;
		}
		// Both attributes hold the same plain address; writeAttributeValue applies the XOR for the
		// xorMappedAddress one while encoding.
		return new StunMessage(StunMessage.CLASS_SUCCESS, m.method, m.transactionId, new StunAttribute[] {
				new StunAttribute(StunAttribute.mappedAddress, transportAddress), 
				new StunAttribute(StunAttribute.xorMappedAddress, transportAddress)
		});
	}
	
	public static boolean isResponse(StunMessage m) {
		// the tested bit is set for both success and error responses
		return (m.messageClass & CLASS_SUCCESS) != 0;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (other == null || !(other instanceof StunMessage)) {
			return false;
		}
		final StunMessage u = (StunMessage) other;
		return transactionId.equals(u.transactionId);
	}

	@Override
	public int hashCode() {
		return transactionId.hashCode();
	}

}
