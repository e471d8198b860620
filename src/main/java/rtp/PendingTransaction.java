/*
 * A STUN message paired with its nanoTime send time. Equality goes only by the message's
 * transaction id.
 */
package rtp;

public final class PendingTransaction {
	
	public final long timestamp;
	
	public final StunMessage message;

	public PendingTransaction(long timestamp, StunMessage message) {
		this.timestamp = timestamp;
		this.message   = message;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (other == null) {
			return false;
		}
		// Accepting a bare StunMessage lets a list search with a response find the pending request
		// that has the same transaction id.
		if (other instanceof StunMessage) {
			return message.equals(other);
		}
		else if (other instanceof PendingTransaction) {
			return message.equals(((PendingTransaction) other).message);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return message.hashCode();
	}	
}
