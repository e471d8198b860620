/*
 * Defines RTSP status codes as shared constants, each pairing a numeric code with a reason phrase
 * and holding both pre-encoded as bytes. Equality and hashing rest on the number alone, so a
 * StatusCode built with any reason text matches the constant with that number. toString gives a
 * readable form, while the byte fields give the code digits and the reason as raw bytes.
 */
package rtp;

public final class StatusCode {
  /**
   * Informational and success codes come first; the table is grouped by hundreds digit.
   */
  public static final StatusCode CONTINUE = new StatusCode( 100, "Continue" );
  public static final StatusCode OK = new StatusCode( 200, "OK" );
  public static final StatusCode CREATED = new StatusCode( 201, "Created" );

  public static final StatusCode LOW_ON_STORAGE_SPACE = new StatusCode( 250, "Low on Storage Space ");

  /**
   * Redirection codes, 300 to 305.
   */
  public static final StatusCode MULTIPLE_CHOICES = new StatusCode( 300, "Multiple Choices" );
  public static final StatusCode MOVED_PERMANENTLY = new StatusCode( 301, "Moved Permanently" );
  public static final StatusCode MOVED_TEMPORARILY = new StatusCode( 302, "Moved Temporarily" );
  public static final StatusCode SEE_OTHER = new StatusCode( 303, "See Other" );
  public static final StatusCode NOT_MODIFIED = new StatusCode( 304, "Not Modified" );
  public static final StatusCode USE_PROXY = new StatusCode( 305, "Use Proxy" );

  /**
   * Client error codes from 400 to 415.
   */
  public static final StatusCode BAD_REQUEST = new StatusCode( 400, "Bad Request" );
  public static final StatusCode UNAUTHORIZED = new StatusCode( 401, "Unauthorized" );
  public static final StatusCode PAYMENT_REQUIRED = new StatusCode( 402, "Payment Required" );
  public static final StatusCode FORBIDDEN = new StatusCode( 403, "Forbidden" );
  public static final StatusCode NOT_FOUND = new StatusCode( 404, "Not Found" );
  public static final StatusCode METHOD_NOT_ALLOWED = new StatusCode( 405, "Method Not Allowed ");
  public static final StatusCode NOT_ACCEPTABLE = new StatusCode( 406, "Not Acceptable" );
  public static final StatusCode PROXY_AUTHENTICATION_REQUIRED = new StatusCode( 407, "Proxy Authentication Required" );
  public static final StatusCode REQUEST_TIMEOUT = new StatusCode( 408, "Request Time-out ");
  public static final StatusCode GONE = new StatusCode( 410, "Gone" );
  public static final StatusCode LENGTH_REQUIRED = new StatusCode( 411, "Length Required ");
  public static final StatusCode PRECONDITION_FAILED = new StatusCode( 412, "Precondition Failed ");
  public static final StatusCode REQUEST_ENTITY_TOO_LARGE = new StatusCode( 413, "Request Entity Too Large" );
  public static final StatusCode REQUEST_URI_TOO_LARGE = new StatusCode( 414, "Request-URI Too Large" );
  public static final StatusCode UNSUPPORTED_MEDIA_TYPE = new StatusCode( 415, "Unsupported Media Type" );

  /**
   * Codes 451 to 462 continue the client error range with RTSP conditions such as sessions,
   * aggregate control and transports.
   */
  public static final StatusCode PARAMETER_NOT_UNDERSTOOD = new StatusCode( 451, "Parameter Not Understood" );
  public static final StatusCode CONFERENCE_NOT_FOUND = new StatusCode( 452, "Conference Not Found" );
  public static final StatusCode NOT_ENOUGH_BANDWIDTH = new StatusCode( 453, "Not Enough Bandwidth" );
  public static final StatusCode SESSION_NOT_FOUND = new StatusCode( 454, "Session Not Found" );
  public static final StatusCode METHOD_NOT_VALID_IN_STATE = new StatusCode( 455, "Method Not Valid in This State" );
  public static final StatusCode HEADER_FIELD_NOT_VALID = new StatusCode( 456, "Header Field Not Valid for Resource" );
  public static final StatusCode INVALID_RANGE = new StatusCode( 457, "Invalid Range" );
  public static final StatusCode PARAMETER_READ_ONLY = new StatusCode( 458, "Parameter Is Read-Only" );
  public static final StatusCode AGGREGATE_OPERATION_NOT_ALLOWED = new StatusCode( 459, "Aggregate operation not allowed" );
  public static final StatusCode ONLY_AGGREGATE_OPERATION_ALLOWED = new StatusCode( 460, "Only aggregate operation allowed" );
  public static final StatusCode UNSUPPORTED_TRANSPORT = new StatusCode( 461, "Unsupported transport" );
  public static final StatusCode DESTINATION_UNREACHABLE = new StatusCode( 462, "Destination unreachable" );

  /**
   * Server error codes, 500 to 505, then 551.
   */
  public static final StatusCode INTERNAL_SERVER_ERROR = new StatusCode( 500, "Internal Server Error" );
  public static final StatusCode NOT_IMPLEMENTED = new StatusCode( 501, "Not Implemented" );
  public static final StatusCode BAD_GATEWAY = new StatusCode( 502, "Bad Gateway" );
  public static final StatusCode SERVICE_UNAVAILABLE = new StatusCode( 503, "Service Unavailable" );
  public static final StatusCode GATEWAY_TIMEOUT = new StatusCode( 504, "Gateway Time-out" );
  public static final StatusCode RTSP_VERSION_NOT_SUPPORTED = new StatusCode( 505, "RTSP Version not supported" );
  public static final StatusCode OPTION_NOT_SUPPORTED = new StatusCode( 551, "Option not supported" );

  public final int code;
  public final String reason;
  /**
   * Holds the decimal digits of code: 404 gives the three bytes '4', '0', '4' (0x34 0x30 0x34).
   */
  public final byte[] codeBytes;
  public final byte[] reasonBytes;

  public StatusCode( int code, String reason ) {
    this.code = code;
    this.reason = reason;
    // Concatenating with "" turns the int into its decimal text before encoding; getBytes uses the
    // platform default charset, and a null reason throws NullPointerException on the next line.
    this.codeBytes = ( ""+ code ).getBytes();
    this.reasonBytes = reason.getBytes();
  }

  @Override
  public boolean equals( final Object o ) {
    boolean result = false;
    if ( o != null ) {
      if ( o == this ) {
        result = true;
      } else if ( o instanceof StatusCode ) {
        final StatusCode other = (StatusCode) o;
        // Reason text is ignored: new StatusCode(200, "Fine") equals OK.
        result = this.code == other.code;
      }
    }
    return result;
  }

  @Override
  public int hashCode() {
    // The code itself is the hash, consistent with equals since equal codes give equal hashes.
    return this.code;
  }

  @Override
  public String toString() {
    // For OK this yields "StatusCode [200, OK]".
    return "StatusCode [" + this.code + ", " + this.reason + "]";
  }
}
