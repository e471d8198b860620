/*
 * Holds one slice of a byte array, data[offset, offset+length), tagged with a channel number; the
 * constructors store the array reference without copying it.
 */
package rtp;

public final class ChannelData {
  public final int channel;
  public final byte[] data;
  public final int offset;
  public final int length;

  public ChannelData( final int channel, final byte[] data, final int offset, final int length ) {
    this.channel = channel;
    this.data = data;
    this.offset = offset;
    this.length = length;
  }

  public ChannelData( final byte[] data, final int offset, final int length ) {
    // A frame built without a channel number gets -1 as its channel.
    this.channel = -1;
    this.data = data;
    this.offset = offset;
    this.length = length;
  }
}
