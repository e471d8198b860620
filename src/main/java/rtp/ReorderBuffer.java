/*
 * Holds out-of-order packets in fixed slots and hands them back in slot order through the release
 * and advance hooks, which subclasses override. The caller picks each packet's slot through
 * insert's index. drain releases the run of filled slots from slot 0, and releaseFirst skips ahead
 * to the first filled slot. count must stay equal to the number of non-null slots.
 */
package rtp;

import java.util.Arrays;

public class ReorderBuffer {

    private int count = 0;

    private final Packet[] packets;

    public ReorderBuffer() {
        this(256);
    }

    public ReorderBuffer(int maxCount) {
        packets = new Packet[maxCount];
    }

    /**
     * Releases filled slots from start until one is empty, then shifts the slots after the empty
     * one down to slot 0. For example, with slots 0 and 1 filled, 2 empty and 3 filled, 0 and 1
     * are released and slot 3 becomes slot 0. Returns the sequence number of the last released
     * packet, or expectedSeq if none is released.
     */
    private int drainFrom(long duration, int start, int expectedSeq) {
        if (count != 0) {
            for (int i = start, j = packets.length; i < j; ++i) {
                Packet packet = packets[i];
                if (packet != null) {
                    expectedSeq = packet.getSequenceNumber();
                    release(duration, packet);
                    packets[i] = null;
                    if (--count == 0) {
                        break;
                    }
                } else {
                    if (i >= start) {
                        System.arraycopy(packets, i + 1, packets, 0, packets.length - i - 1);
                        Arrays.fill(packets, packets.length - i - 1, packets.length, null);
                    }
                    return expectedSeq;
                }
            }
        }
        return expectedSeq;
    }

    private int firstOccupied() {
        for (int i = 0, j = packets.length; i < j; ++i) {
            if (packets[i] != null) {
                return i;
            }
        }
        return -1;
    }

    public final int getCapacity() {
        return packets.length;
    }

    /**
     * Stores at slot index - 1, and an index of 0 or below is ignored. Overwriting a filled slot
     * leaves count unchanged.
     */
    public final int insert(int index, Packet packet) {
        int pos = index - 1;
        if (pos >= 0) {
            if (packets[pos] == null) {
                ++count;
            }
            packets[pos] = packet;
        }
        return count;
    }

    /**
     * Must only run with count above 0, because an empty buffer gives i = -1. advance is told i +
     * 1, so a first filled slot of 2 gives 3.
     */
    public int releaseFirst(long duration) {
        final int i = firstOccupied();
        advance(duration, i + 1);
        return drainFrom(duration, i, packets[i].getSequenceNumber());
    }

    public int drain(long duration, int expectedSeq) {
        return drainFrom(duration, 0, expectedSeq);
    }

    protected void release(long duration, Packet packet) {
    }

    public final int getCount() {
        return count;
    }

    protected void advance(long duration, int count) {
    }

    public void clear() {
        count = 0;
        for (int i = 0, j = packets.length; i < j; ++i) {
            packets[i] = null;
        }
    }
}
