/*
 * A synchronized list of outstanding requests, each stamped with System.nanoTime when added.
 * Incoming responses are matched to requests by transaction id.
 */
package rtp;

import java.util.ArrayList;
import java.util.List;

public final class TransactionPool {
	
	private final List<PendingTransaction> pending = new ArrayList<PendingTransaction>(4);
	
	public synchronized void clear() {
		pending.clear();
	}
	
	public synchronized void add(StunMessage m) {
		pending.add(new PendingTransaction(System.nanoTime(), m));
	}

	public synchronized int size() {
		return pending.size();
	}
	
	/**
	 * Uses PendingTransaction.equals(StunMessage), which compares transaction ids; it removes and
	 * returns the first match, or null if none.
	 */
	public synchronized PendingTransaction removePending(StunMessage response) {
		final int size = pending.size();
		int index = -1;
		for (int i = 0; i < size; i++) {
			if (pending.get(i).equals(response)) {
				index = i;
				break;
			}
		}
		return index < 0 ? null : pending.remove(index);
	}
	
}
