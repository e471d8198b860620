package rtp;

public class RttEstimator {

    /** Estimated round trip time. */
    public long smoothedRtt = -1;

    /** Smoothed deviation of the round trip time. */
    public long rttVariance = 0;

    /**
     * Adds a round trip time value.
     * Divisions are replaced by shift operations.
     *
     * @param timeInNanoseconds a duration in nanoseconds
     * @return the smoothed round trip time
     */
    public long addSample(long timeInNanoseconds) {
        if (smoothedRtt < 0) {  // Uninitialized calculation
            rttVariance = timeInNanoseconds >> 1;   // Initial deviation is half the sample
            smoothedRtt = timeInNanoseconds;        // Round trip estimate
        } else {
            rttVariance = (3 * rttVariance + Math.abs(smoothedRtt - timeInNanoseconds)) >> 2;
            smoothedRtt = (7 * smoothedRtt + timeInNanoseconds) >> 3;
        }
        return smoothedRtt;
    }

    /** Resets the smoothed round trip time and the variance. */
    public void reset() {
        smoothedRtt = -1;
        rttVariance = 0;
    }

}
