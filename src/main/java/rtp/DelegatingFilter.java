/*
 * Forwards each Filter call unchanged to one child filter, which is set by the constructor or
 * replaced later by setNext. Subclasses override single calls and reach the child through super.
 * child must be set before any Filter method runs, because each method dereferences it.
 */
package rtp;

public class DelegatingFilter implements Filter {

    private Filter child;

    public DelegatingFilter() {
    }

    public DelegatingFilter(Filter child) {
        this.child = child;
    }

    @Override
    public int getPayloadType() {
        return child.getPayloadType();
    }

    @Override
    public int read(long from, long duration, long timestamp, Packet packet, Filter.MediaListener callback) {
        return child.read(from, duration, timestamp, packet, callback);
    }

    @Override
    public void onPacketLoss(int first, int count) {
        child.onPacketLoss(first, count);
    }

    public void setNext(Filter next) {
        this.child = next;
    }

    @Override
    public String getName() {
        return child.getName();
    }

    @Override
    public int getClockRate() {
        return child.getClockRate();
    }
}
