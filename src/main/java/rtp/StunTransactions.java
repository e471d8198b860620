/*
 * Shared STUN values (default ports, the magic cookie, a 548-byte size limit) plus transaction id
 * generation and the XOR transform that address attributes use.
 */
package rtp;

import java.security.SecureRandom;
import java.util.Random;

public final class StunTransactions {
	
	public final static int stunPort = 3478;
	
	public final static int stunsPort = 5349;
	
	public final static int magicCookie = 0x2112a442;
	
	/**
	 * 576 - 20 - 8 = 548 bytes; StunCodec.bufferSizeFor uses this as the buffer size for any
	 * message that carries attributes.
	 */
	public final static int mtuLimit = 576 -20 -8;
	
	public final static int fixedE = 10;
	
	private final static SecureRandom random = new SecureRandom();
	
	private StunTransactions() {
		// empty
	}
	
	public static TransactionId newTransactionId() {
		return newTransactionIdFrom(random);
	}

	public static TransactionId newTransactionIdFrom(Random r) {
		// magic cookie in the upper 32 bits, random value in the lower 32 bits
		final long a = ((long) magicCookie << 32) + (r.nextLong() & 0xffffffffL);
		final long b = r.nextLong();
		return new TransactionId(a, b);
	}
	
	/**
	 * Works on a copy of the address. Because XOR undoes itself, the same call encodes and
	 * decodes. The port is XORed with the cookie's upper 16 bits, and each 4-byte address group
	 * with the cookie's four bytes, high byte first.
	 */
	public static TransportAddress xorWithMagicCookie(TransportAddress a) {
		final byte[] address = a.address.clone();
		final int port	 	= a.port;
		final int iPort  	= (port ^ (magicCookie >> 16));
		final int groupCount = address.length/4;
		for (int i = 0; i < groupCount; i++) {
			for (int j = 0; j < 4; j++) {
			 address[(i*4) + j] = (byte) (address[(i*4) + j] ^ ((magicCookie >> (8*(3 - j))) & 0xff));
			}
		}
		return new TransportAddress(address, iPort);
	}
	
}
