/*
 * Models an RTSP request as method, URI, version and a header map, with an empty body that
 * subclasses may replace by overriding getBody. Equality compares method, URI and headers, and
 * toString renders the request through RtspUtil.formatMessage.
 */
package rtp;

import java.util.Map;

/** Describes a request. */
public class Descriptor {
  public final RtspMethod method;
  public final String uri;
  public final String version;
  public final Map<RtspHeader,String> headers;

  public Descriptor( final RtspMethod method, final String uri ) {
    // The short form sets the version to "RTSP/1.0" and starts with a fresh ArrayMap for headers.
    this( method, uri, RtspConstants.PROTOCOL_VERSION, new ArrayMap() );
  }

  public Descriptor( final RtspMethod method, final String uri, final String version, final Map<RtspHeader, String> headers ) {
    this.method = method;
    this.uri = uri;
    this.version = version;
    this.headers = headers;
  }

  public byte[] getBody() {
    return new byte[0];
  }

  @Override
  public boolean equals( final Object o ) {
    // Version is left out of the comparison, so two requests that differ only in version are
    // equal.
    boolean result = false;
    if ( o != null ) {
      if ( o == this ) {
        result = true;
      } else if ( o instanceof Descriptor ) {
        final Descriptor other = (Descriptor) o;
        if ( this.method.equals( other.method ) &&
             this.uri.equals( other.uri ) &&
             this.headers.equals( other.headers ) ) {
          result = true;
        }
      }
    }
    return result;
  }

  @Override
  public int hashCode() {
    // Hashing on the method alone stays consistent with equals, since equal requests share a
    // method.
    return this.method.hashCode();
  }

  @Override
  public String toString() {
    return RtspUtil.formatMessage( this.method.name, this.uri, RtspConstants.PROTOCOL_VERSION, this.headers );
  }
}
