/*
 * Collects static helpers for network code: typed reads of loosely typed option values with
 * fallbacks, a monotonic millisecond clock, fixed message text and quiet closing of socket
 * resources.
 */
package rtp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;

import javax.net.ssl.SSLContext;

public final class NetUtils2
{

    private NetUtils2() {
    }

    public static int asInt( Object value, int default_ ) {
        // Returns the default for any non-Integer, so a Long or a numeric string such as "5" is
        // not converted.
        return value != null && value instanceof Integer ? (( Integer )value ).intValue() : default_;
    }

    public static long currentTimeMillis() {
        // Derived from nanoTime, so the value has no fixed origin and only differences between two
        // calls are meaningful, as for timeouts; it is not wall-clock time.
        return System.nanoTime() / 1000000L;
    }

    public static String inactivityTimeoutMessage( int timeout ) {
        // For 3000 this yields "Inactivity timeout (3000ms) is expired!".
        return "Inactivity timeout (" + timeout + "ms)" + " is expired!";
    }

    public static String connectFailureMessage( String target, int port, Exception exc ) {
        // A null exception omits the parenthesised detail, giving e.g. "Failed to connect to the
        // 'host:554'!".
        return "Failed to connect to the '" + target + ":" + port + "'" + ( exc == null ? "" : " (" + exc.getMessage() + ")" ) + "!";
    }

    public static Proxy asProxy( Object value ) {
        // Any value that is not a Proxy, including null, falls back to a direct connection.
        return value == null ? Proxy.NO_PROXY : ( value instanceof Proxy ? ( Proxy )value : Proxy.NO_PROXY );
    }

    public static void closeQuietly( Socket socket, InputStream is, OutputStream dos ) {
        // Streams close before the socket; each close is tried separately, so a failure or a null
        // argument does not stop the rest.
        if( is != null) {
            try {
                is.close();
            }
            catch( Exception e ) {
            }
        }
        if( dos != null) {
            try {
                dos.close();
            }
            catch( Exception e ) {
            }
        }
        if( socket != null) {
            try {
                socket.close();
            }
            catch( Exception e ) {
            }
        }
    }

    public static boolean asBoolean( Object value, boolean default_ ) {
        return value != null && value instanceof Boolean ? (( Boolean )value ).booleanValue() : default_;
    }

    public static SocketAddress asSocketAddress( Object value ) {
        // Values of another type are treated like null.
        return value == null ? null : ( value instanceof SocketAddress ? ( SocketAddress )value : null );
    }

    public static SSLContext asSslContext( Object value ) {
        return value == null ? null : ( value instanceof SSLContext ? ( SSLContext )value : null );
    }
}
