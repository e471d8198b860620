/*
 * A 128-bit STUN transaction id stored as two longs; equal when both halves match.
 */
package rtp;

public final class TransactionId {
	
	public final long high;
	
	public final long low;
	
	public TransactionId(long high, long low) {
		this.high = high;
		this.low  = low;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (other == null || !(other instanceof TransactionId)) {
			return false;
		}
		final TransactionId t = (TransactionId) other;
		return (high == t.high) && (low == t.low);
	}

	@Override
	public int hashCode() {
		// Uses only the low 32 bits of low, which are random for generated ids.
		return (int) low;
	}	
}
