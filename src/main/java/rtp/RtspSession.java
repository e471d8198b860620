/*
 * Declares the operations on one RTSP session: reading its description, state and id, and issuing
 * setup, play, pause, record, teardown and parameter requests, each returning an
 * RtspConnection.ResponseFuture. Every request method declares IllegalStateException.
 */
package rtp;

import java.util.Map;

public interface RtspSession {
  SessionDescription getDescription();

  RtspConnection.ResponseFuture<Map<String, String>> getParameters(String k) throws IllegalStateException;

  RtspConnection.ResponseFuture<StatusCode> setParameter(String k, String v) throws IllegalStateException;

  RtspConnection.ResponseFuture<StatusCode> play(String s, Object... os) throws IllegalStateException;

  RtspConnection.ResponseFuture<StatusCode> setup(String s, String v) throws IllegalStateException;

  SessionState getState();

  String getSessionId();

  /**
   * record, pause and teardown each resolve to the response status code rather than the full
   * response.
   */
  RtspConnection.ResponseFuture<StatusCode> record() throws IllegalStateException;

  RtspConnection.ResponseFuture<StatusCode> pause() throws IllegalStateException;

  RtspConnection.ResponseFuture<StatusCode> teardown() throws IllegalStateException;
}
