package rtp;

/**
 * <p>Exponential back-off class that produces a sequence of increasing
 * timeout values. The timeout is multiplied by the back-off factor
 * for each new attempt after the first one.</p>
 *
 * <p>The timeout can also be derived from measured round trip times.</p>
 */
public class RetryBackoff {

    /** Round trip time estimator */
    private final RttEstimator rttEstimator = new RttEstimator();

    /** Initial timeout value */
    private final long initialTimeout;

    /** Factor to increase the timeout with */
    private final double backoffFactor;

    /** Max retry attempts */
    private int maxAttempts = 8;

    /** The base retransmission timer */
    private long currentTimeout;

    /** Attempts counter */
    private int attempts = -1;

    /** The time of the last attempt to send the associated message */
    private long lastAttemptTime = -1;

    /**
     * Uses a default back-off factor of 2 and 8 attempts maximum.
     *
     * @param timeout initial timeout value in nanoseconds
     */
    public RetryBackoff(long timeout) {
        this(timeout, 2.0);
    }

    /**
     * Uses 8 attempts maximum.
     *
     * @param timeout initial timeout value in nanoseconds
     * @param backoffFactor backoff factor
     */
    public RetryBackoff(long timeout, double backoffFactor) {
        this(timeout, backoffFactor, 8);
    }

    /**
     * Uses the given maximum number of attempts.
     *
     * @param timeout the initial timeout value in nanoseconds
     * @param backoffFactor the backoff factor
     * @param maxAttempts the maximum number of attempts
     */
    public RetryBackoff(long timeout, double backoffFactor, int maxAttempts) {
        this.initialTimeout = timeout;
        this.currentTimeout = timeout;
        this.backoffFactor = backoffFactor;
        this.maxAttempts = maxAttempts;
    }

    /**
     * Notifies the back-off controller about a measured round trip time.
     * This value is then used to calculate the new retransmission timeout
     * from the smoothed round trip time and its deviation.
     *
     * @param timeNow the time in nanoseconds at which this method is called
     * @param timeToFirstResponse the measured round trip time
     *
     * @return the new timeout value
     */
    public long updateTimeout(long timeNow, long timeToFirstResponse) {
        lastAttemptTime = timeNow;
        rttEstimator.addSample(timeToFirstResponse);
        return currentTimeout = computeTimeout(rttEstimator.smoothedRtt, rttEstimator.rttVariance);
    }

    /**
     * Notifies the back-off controller about a reset.
     */
    public void reset() {
        currentTimeout = initialTimeout;
        rttEstimator.reset();
    }

    /**
     * True if the waiting time elapsed since the last attempt to
     * deliver the request is over.
     *
     * @param timeNow the time in nanoseconds at which this method is called
     *
     * @return <code>true</code> if the request can be retransmitted; <code>false</code> otherwise
     */
    public boolean isDue(long timeNow) {
        return lastAttemptTime == -1 || timeNow - lastAttemptTime - currentTimeout > 0;
    }

    /**
     * Computes the new timeout from the given values.
     *
     * @param smoothedRtt the smoothed round trip time
     * @param mdev the mean deviation
     *
     * @return the new timeout
     */
    protected long computeTimeout(long smoothedRtt, long mdev) {
        return smoothedRtt + Math.max(1000000000L, 4 * mdev);
    }

    /**
     * Resets the transmission, attempts and timeout values.
     *
     * @param timeNow the time in nanoseconds at which this method is called
     */
    public void restart(long timeNow) {
        currentTimeout = initialTimeout;
        lastAttemptTime = timeNow;
        attempts = -1;
    }

    /**
     * Registers a new attempt, increasing the timeout from the second attempt on.
     *
     * @param timeNow the time in nanoseconds at which this method is called
     *
     * @return <code>true</code> if the next retry attempt can be performed; <code>false</code> otherwise
     */
    public boolean nextAttempt(long timeNow) {
        lastAttemptTime = timeNow;
        attempts++;
        if (attempts > 0) currentTimeout *= backoffFactor;
        return attempts < maxAttempts;
    }

}
