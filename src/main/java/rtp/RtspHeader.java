/*
 * Describes RTSP header names as shared constants, each carrying a category, the allowsMultiple
 * flag and the methods it applies to. Headers that apply broadly use the APPLIES_ALL or
 * APPLIES_ENTITY marker arrays instead of listing methods. Each instance also keeps its name
 * encoded as bytes, plus a variant with bit 5 cleared in every byte. Identity rests on the name
 * alone: equals and hashCode use only name, so a header built at runtime with the one-argument
 * constructor matches the constant of the same name.
 */
package rtp;

/**
 * Instance of a <b>RtspHeader</b> class describes header names and their
 * associated attributes.
 */
public final class RtspHeader {
  /**
   * Categories that group the header constants; UNKNOWN is what the one-argument constructor
   * assigns to headers built by name at runtime.
   */
  public static enum HeaderCategory {
    ENTITY,

    GENERAL,

    REQUEST,

    RESPONSE,

    REQUEST_AND_RESPONSE, UNKNOWN;

    public static HeaderCategory fromName( final String name ) {
      // Looks a constant up by its exact declared name, so "REQUEST" works but "Request" throws
      // IllegalArgumentException, and a null name throws NullPointerException.
      return HeaderCategory.valueOf( HeaderCategory.class, name );
    }

    public static HeaderCategory[] allValues() {
      // Returns a copy, so changes a caller makes to the array cannot reach any other caller's
      // result.
      return HeaderCategory.values().clone();
    }
  }

  /**
   * These marker arrays must be declared above the header constants: static fields initialize in
   * text order, and a header declared earlier would capture null in appliesTo.
   */
  public static final RtspMethod[] APPLIES_ALL = new RtspMethod[] { new RtspMethod( "all" ) };

  /**
   * Each marker holds one pseudo-method made with RtspMethod(String), so its requiresSession is
   * false; since method equality compares names, any RtspMethod named "entity" equals this marker.
   */
  public static final RtspMethod[] APPLIES_ENTITY = new RtspMethod[] { new RtspMethod( "entity" ) };

  /** ACCEPT */
  public static final RtspHeader ACCEPT = new RtspHeader( "Accept", HeaderCategory.REQUEST, false,
      RtspHeader.APPLIES_ENTITY );

  /** ACCEPT_ENCODING */
  public static final RtspHeader ACCEPT_ENCODING = new RtspHeader( "Accept-Encoding",
      HeaderCategory.REQUEST, false, RtspHeader.APPLIES_ENTITY );

  /** ACCEPT_LANGUAGE */
  public static final RtspHeader ACCEPT_LANGUAGE = new RtspHeader( "Accept-Language",
      HeaderCategory.REQUEST, false, RtspHeader.APPLIES_ALL );

  /** ALLOW */
  public static final RtspHeader ALLOW = new RtspHeader( "Allow", HeaderCategory.RESPONSE, false,
      RtspHeader.APPLIES_ALL );

  /** AUTHORIZATION */
  public static final RtspHeader AUTHORIZATION = new RtspHeader( "Authorization",
      HeaderCategory.REQUEST, false, RtspHeader.APPLIES_ALL );

  /** BANDWIDTH */
  public static final RtspHeader BANDWIDTH = new RtspHeader( "Bandwidth", HeaderCategory.REQUEST,
      false, RtspHeader.APPLIES_ALL );

  /** BLOCKSIZE */
  public static final RtspHeader BLOCKSIZE = new RtspHeader( "Blocksize", HeaderCategory.REQUEST,
      false, RtspHeader.APPLIES_ALL );

  /** CACHE_CONTROL */
  public static final RtspHeader CACHE_CONTROL = new RtspHeader( "Cache-Control",
      HeaderCategory.GENERAL, false, new RtspMethod[] { RtspMethod.SETUP } );

  /** CONFERENCE */
  public static final RtspHeader CONFERENCE = new RtspHeader( "Conference", HeaderCategory.REQUEST,
      false, new RtspMethod[] { RtspMethod.SETUP } );

  /** CONNECTION */
  public static final RtspHeader CONNECTION = new RtspHeader( "Connection", HeaderCategory.GENERAL,
      true, RtspHeader.APPLIES_ALL );

  /** CONTENT_BASE */
  public static final RtspHeader CONTENT_BASE = new RtspHeader( "Content-Base",
      HeaderCategory.ENTITY, false, RtspHeader.APPLIES_ENTITY );

  /** CONTENT_ENCODING */
  public static final RtspHeader CONTENT_ENCODING = new RtspHeader( "Content-Encoding",
      HeaderCategory.ENTITY, true, new RtspMethod[] { RtspMethod.SET_PARAMETER, RtspMethod.DESCRIBE,
          RtspMethod.ANNOUNCE } );

  /** CONTENT_LANGUAGE */
  public static final RtspHeader CONTENT_LANGUAGE = new RtspHeader( "Content-Language",
      HeaderCategory.ENTITY, true, new RtspMethod[] { RtspMethod.DESCRIBE, RtspMethod.ANNOUNCE } );

  /** CONTENT_LENGTH */
  public static final RtspHeader CONTENT_LENGTH = new RtspHeader( "Content-Length",
      HeaderCategory.ENTITY, true, RtspHeader.APPLIES_ENTITY );

  /** CONTENT_LOCATION */
  public static final RtspHeader CONTENT_LOCATION = new RtspHeader( "Content-Location",
      HeaderCategory.ENTITY, false, RtspHeader.APPLIES_ENTITY );

  /** CONTENT_TYPE */
  public static final RtspHeader CONTENT_TYPE = new RtspHeader( "Content-Type",
      HeaderCategory.ENTITY, true, RtspHeader.APPLIES_ENTITY );

  /** CSEQ */
  public static final RtspHeader CSEQ = new RtspHeader( "CSeq", HeaderCategory.GENERAL, true,
      RtspHeader.APPLIES_ALL );

  /** DATE */
  public static final RtspHeader DATE = new RtspHeader( "Date", HeaderCategory.GENERAL, false,
      RtspHeader.APPLIES_ALL );

  /** EXPIRES */
  public static final RtspHeader EXPIRES = new RtspHeader( "Expires", HeaderCategory.ENTITY, false,
      new RtspMethod[] { RtspMethod.DESCRIBE, RtspMethod.ANNOUNCE } );

  /** FROM */
  public static final RtspHeader FROM = new RtspHeader( "From", HeaderCategory.REQUEST, false,
      RtspHeader.APPLIES_ALL );

  /** IF_MODIFIED_SINCE */
  public static final RtspHeader IF_MODIFIED_SINCE = new RtspHeader( "If-Modified-Since",
      HeaderCategory.REQUEST, false,
      new RtspMethod[] { RtspMethod.DESCRIBE, RtspMethod.SETUP } );

  /** LAST_MODIFIED */
  public static final RtspHeader LAST_MODIFIED = new RtspHeader( "Last-Modified",
      HeaderCategory.ENTITY, false, RtspHeader.APPLIES_ENTITY );

  /** PROXY_AUTHENTICATE */
  public static final RtspHeader PROXY_AUTHENTICATE = new RtspHeader( "Proxy-Authenticate",
      HeaderCategory.REQUEST, true, RtspHeader.APPLIES_ALL );

  /** PROXY_REQUIRE */
  public static final RtspHeader PROXY_REQUIRE = new RtspHeader( "Proxy-Require",
      HeaderCategory.REQUEST, true, RtspHeader.APPLIES_ALL );

  /** PUBLIC */
  public static final RtspHeader PUBLIC = new RtspHeader( "Public", HeaderCategory.RESPONSE, false,
      RtspHeader.APPLIES_ALL );

  /** RANGE */
  public static final RtspHeader RANGE = new RtspHeader( "Range",
      HeaderCategory.REQUEST_AND_RESPONSE, false,
      new RtspMethod[] { RtspMethod.PLAY, RtspMethod.PAUSE, RtspMethod.RECORD } );

  /** REFERER */
  public static final RtspHeader REFERER = new RtspHeader( "Referer", HeaderCategory.REQUEST, false,
      RtspHeader.APPLIES_ALL );

  /** REQUIRE */
  public static final RtspHeader REQUIRE = new RtspHeader( "Require", HeaderCategory.REQUEST, true,
      RtspHeader.APPLIES_ALL );

  /** RETRY_AFTER */
  public static final RtspHeader RETRY_AFTER = new RtspHeader( "Retry-After",
      HeaderCategory.RESPONSE, false, RtspHeader.APPLIES_ALL );

  /** RTP_INFO */
  public static final RtspHeader RTP_INFO = new RtspHeader( "RTP-Info", HeaderCategory.RESPONSE,
      true, new RtspMethod[] { RtspMethod.PLAY } );

  /** SCALE */
  public static final RtspHeader SCALE = new RtspHeader( "Scale",
      HeaderCategory.REQUEST_AND_RESPONSE, false,
      new RtspMethod[] { RtspMethod.PLAY, RtspMethod.RECORD } );

  /** SESSION */
  public static final RtspHeader SESSION = new RtspHeader( "Session",
      HeaderCategory.REQUEST_AND_RESPONSE, true, RtspHeader.APPLIES_ALL );

  /** SERVER */
  public static final RtspHeader SERVER = new RtspHeader( "Server", HeaderCategory.RESPONSE, false,
      RtspHeader.APPLIES_ALL );

  /** SPEED */
  public static final RtspHeader SPEED = new RtspHeader( "Speed",
      HeaderCategory.REQUEST_AND_RESPONSE, false, new RtspMethod[] { RtspMethod.PLAY } );

  /** TRANSPORT */
  public static final RtspHeader TRANSPORT = new RtspHeader( "Transport",
      HeaderCategory.REQUEST_AND_RESPONSE, true, new RtspMethod[] { RtspMethod.SETUP } );

  /** UNSUPPORTED */
  public static final RtspHeader UNSUPPORTED = new RtspHeader( "Unsupported",
      HeaderCategory.RESPONSE, true, RtspHeader.APPLIES_ALL );

  /** USER_AGENT */
  public static final RtspHeader USER_AGENT = new RtspHeader( "User-Agent", HeaderCategory.REQUEST,
      false, RtspHeader.APPLIES_ALL );

  /** VIA */
  public static final RtspHeader VIA = new RtspHeader( "Via", HeaderCategory.GENERAL, false,
      RtspHeader.APPLIES_ALL );

  /** WWW_AUTHENTICATE */
  public static final RtspHeader WWW_AUTHENTICATE = new RtspHeader( "WWW-Authenticate",
      HeaderCategory.RESPONSE, false, RtspHeader.APPLIES_ALL );

  /** Clears bit 5 of every byte, which upper-cases ASCII letters. */
  private final static byte[] toUpperBytes( final byte[] bytes ) {
    // A new array of the same length is filled, so nameBytes is left untouched.
    final byte[] upperBytes = new byte[bytes.length];
    for (int i = 0; i < upperBytes.length; i++) {
      // The mask 0xdf turns 'a' (0x61) into 'A' (0x41) and leaves 'A' as is; a hyphen (0x2D)
      // becomes 0x0D, so upperNameBytes for "Content-Length" is not the same as the bytes of
      // "CONTENT-LENGTH".
      upperBytes[i] = (byte) (bytes[i] & (byte) 0xdf);
    }
    return upperBytes;
  }

  public final String name;
  public final HeaderCategory category;
  /**
   * Holds the allowsMultiple argument; the constants set it true for headers such as CSeq, Session
   * and Transport.
   */
  public final boolean multiple;
  public final RtspMethod[] appliesTo;
  /**
   * Both byte forms are computed once in the constructor and exposed as public fields, so holders
   * of a header can read them without encoding the name again.
   */
  public final byte[] nameBytes;
  public final byte[] upperNameBytes;

  public RtspHeader( final String name ) {
    // A header known only by name gets category UNKNOWN, a false multiple flag and the
    // APPLIES_ENTITY marker.
    this( name, HeaderCategory.UNKNOWN, false, RtspHeader.APPLIES_ENTITY );
  }

  public RtspHeader( final String name, HeaderCategory category, boolean allowsMultiple,
      RtspMethod[] methods ) {
    this.name = name;
    this.category = category;
    this.multiple = allowsMultiple;
    this.appliesTo = methods;
    // getBytes() encodes with the platform default charset, and a null name throws
    // NullPointerException here.
    this.nameBytes = name.getBytes();
    this.upperNameBytes = toUpperBytes( nameBytes );
  }

  @Override
  public boolean equals( final Object other ) {
    boolean equality = false;
    if (other == this) {
      equality = true;
    } else if ((other != null) && (other instanceof RtspHeader)) {
      // Only the name is compared, case-sensitively: a header named "cseq" is not equal to CSEQ,
      // while new RtspHeader("CSeq") is equal to it despite its UNKNOWN category.
      equality = this.name.equals( ((RtspHeader) other).name );
    }
    return equality;
  }

  @Override
  public int hashCode() {
    // Hashing the name matches equals, so in a Map keyed by RtspHeader a runtime-built header
    // finds the value stored under the matching constant.
    return this.name.hashCode();
  }

  @Override
  public String toString() {
    // Returns the bare header name, e.g. "Content-Type", unlike RtspMethod.toString, which wraps
    // its name.
    return this.name;
  }
}
