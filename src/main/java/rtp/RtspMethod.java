/*
 * Represents RTSP method names as shared constants, each holding its name as a string and as
 * bytes, plus a requiresSession flag. Six constants set the flag: GET_PARAMETER, PAUSE, PLAY,
 * RECORD, SETUP and TEARDOWN. Equality and hashing use the name only.
 */
package rtp;

public final class RtspMethod {
  public static final RtspMethod ANNOUNCE = new RtspMethod( "ANNOUNCE" );
  public static final RtspMethod DESCRIBE = new RtspMethod( "DESCRIBE" );
  public static final RtspMethod GET_PARAMETER = new RtspMethod( "GET_PARAMETER", true );
  public static final RtspMethod OPTIONS = new RtspMethod( "OPTIONS" );
  public static final RtspMethod PAUSE = new RtspMethod( "PAUSE", true );
  public static final RtspMethod PLAY = new RtspMethod( "PLAY", true );
  public static final RtspMethod RECORD = new RtspMethod( "RECORD", true );
  public static final RtspMethod REDIRECT = new RtspMethod( "REDIRECT" );
  public static final RtspMethod SETUP = new RtspMethod( "SETUP", true );
  public static final RtspMethod SET_PARAMETER = new RtspMethod( "SET_PARAMETER" );
  public static final RtspMethod TEARDOWN = new RtspMethod( "TEARDOWN", true );

  public final String name;
  public final boolean requiresSession;
  public final byte[] nameBytes;

  public RtspMethod( final String name ) {
    // A method built by name alone gets requiresSession false.
    this( name, false );
  }

  public RtspMethod( final String name, boolean assertsSessionId ) {
    this.name = name;
    this.requiresSession = assertsSessionId;
    // Encoded once, with the platform default charset.
    this.nameBytes = name.getBytes();
  }

  @Override
  public boolean equals( Object other ) {
    boolean equality = false;
    if (other == this) {
      equality = true;
    } else if ((other != null) && (other instanceof RtspMethod)) {
      // The flag is ignored here, so new RtspMethod("PLAY") equals PLAY even though its
      // requiresSession is false.
      equality = this.name.equals( ((RtspMethod) other).name );
    }
    return equality;
  }

  @Override
  public int hashCode() {
    return this.name.hashCode();
  }

  @Override
  public String toString() {
    // Prints as "Method [PLAY]" rather than the bare name; Descriptor.toString reads the name
    // field instead.
    return "Method [" + this.name + "]";
  }
}
