package rtp;

import java.security.SecureRandom;

/**
 * New random 96-bit STUN transaction ids (32 bits in high, 64 in low).
 */
public final class TransactionIds {

    private static final SecureRandom RANDOM = new SecureRandom();

    private TransactionIds() {
    }

    public static TransactionId newId() {
        return new TransactionId( RANDOM.nextInt() & 0xFFFFFFFFL, RANDOM.nextLong() );
    }
}
