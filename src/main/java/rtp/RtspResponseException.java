/*
 * Carries an RTSP response inside an ExecutionException; the constructor passes no message or
 * cause to the superclass.
 */
package rtp;

import java.util.concurrent.ExecutionException;

public final class RtspResponseException extends ExecutionException {
  private static final long serialVersionUID = -4917250657964360929L;

  public final TextDescriptor response;

  public RtspResponseException( final TextDescriptor response ) {
    this.response = response;
  }
}
