/*
 * Lists session states with fixed numeric codes equal to their ordinals, from DISCONNECTED 0 to
 * RECORDING 4; fromName needs the exact constant name.
 */
package rtp;

public enum SessionState {
  DISCONNECTED(0),
  INIT(1),
  READY(2),
  PLAYING(3),
  RECORDING(4);

  public final int code;

  SessionState( final int code ) {
    this.code = code;
  }

  public static SessionState fromName( final String name ) {
    return Enum.valueOf( SessionState.class, name );
  }

  public static SessionState[] allValues() {
    return SessionState.values().clone();
  }
}
