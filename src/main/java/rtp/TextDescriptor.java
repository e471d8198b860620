/*
 * Models an RTSP response as a status plus a header map, with an empty body that subclasses may
 * override. Equality compares status and headers, hashing uses the status code, and toString
 * formats a status line of version, code and reason, followed by the headers, through
 * RtspUtil.formatMessage.
 */
package rtp;

import java.util.Map;

public class TextDescriptor {
  public final StatusCode status;
  public final Map<RtspHeader,String> headers;

  public TextDescriptor( final StatusCode status ) {
    // A status alone starts with a fresh ArrayMap for headers.
    this( status, new ArrayMap() );
  }

  public TextDescriptor( StatusCode status, Map<RtspHeader, String> headers ) {
    this.status = status;
    this.headers = headers;
  }

  public byte[] getBody() {
    return new byte[0];
  }

  @Override
  public boolean equals( final Object o ) {
    boolean result = false;
    if ( o != null ) {
      if ( o == this ) {
        result = true;
      } else if ( o instanceof TextDescriptor ) {
        final TextDescriptor other = (TextDescriptor) o;
        if ( this.status.equals( other.status ) &&
             this.headers.equals( other.headers )) {
          result = true;
        }
      }
    }
    return result;
  }

  @Override
  public int hashCode() {
    return this.status.hashCode();
  }

  @Override
  public String toString() {
    return RtspUtil.formatMessage( RtspConstants.PROTOCOL_VERSION, status.code +"", status.reason, this.headers );
  }
}
