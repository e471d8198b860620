/*
 * Splits a URL string into scheme, decoded user name and password, host, port and the trailing
 * path in one pass of parseUrl. parseUrl checks as it goes and throws IllegalArgumentException on
 * a missing scheme or host, an unclosed IPv6 bracket or a bad port. The host[:port] text is kept
 * as written, so getUrlWithoutAuthorization can rebuild the URL with the credentials dropped and
 * everything else unchanged.
 */
package com.quanoria.uv;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The parts of a URL of the form scheme://[user[:password]@]host[:port][/path]. The host may be an
 * IPv6 literal in brackets.
 */
public final class UrlInfo {

    public final String scheme;
    public final String username;
    public final String password;
    public final String host;
    public final int port;
    /** Path, query and fragment, starting with '/' or empty. */
    public final String path;
    /** host[:port] as written in the URL. */
    private final String authority;

    private UrlInfo( final String scheme, final String username, final String password, final String host, final int port,
                     final String authority, final String path ) {
        this.scheme = scheme;
        this.username = username;
        this.password = password;
        this.host = host;
        this.port = port;
        this.authority = authority;
        this.path = path;
    }

    /**
     * @param url         the URL
     * @param defaultPort port used when the URL names none
     * @throws IllegalArgumentException if the URL has no scheme, no host or a bad port
     */
    public static UrlInfo parseUrl( final String url, final int defaultPort ) {
        final int schemeEnd = url.indexOf( "://" );
        // indexOf gives -1 when "://" is absent and 0 when the URL starts with it, and both cases
        // count as no scheme.
        if( schemeEnd <= 0 ) throw new IllegalArgumentException( "No scheme in URL: " + url );
        final int start = schemeEnd + 3;
        int end = url.length();
        // The authority runs up to the first '/', '?' or '#', or to the end of the string, and end
        // also marks where path starts.
        for( int i = start; i < url.length(); i++ ) {
            final char c = url.charAt( i );
            if( c == '/' || c == '?' || c == '#' ) {
                end = i;
                break;
            }
        }
        String hostPort = url.substring( start, end );
        String username = null, password = null;
        // The last '@' splits the credentials from the host, so an unencoded '@' stays in the
        // password. The first ':' of the user info ends the user name, so the password may contain
        // ':'.
        final int at = hostPort.lastIndexOf( '@' );
        if( at >= 0 ) {
            final String userInfo = hostPort.substring( 0, at );
            hostPort = hostPort.substring( at + 1 );
            final int colon = userInfo.indexOf( ':' );
            username = decode( colon < 0 ? userInfo : userInfo.substring( 0, colon ) );
            password = colon < 0 ? null : decode( userInfo.substring( colon + 1 ) );
        }
        String host;
        String portText = null;
        if( hostPort.startsWith( "[" ) ) {
            final int close = hostPort.indexOf( ']' );
            if( close < 0 ) throw new IllegalArgumentException( "Bad IPv6 host in URL: " + url );
            host = hostPort.substring( 1, close );
            // Only ':' may follow ']'. For [::1]:554, close is 4 and portText is "554".
            if( close + 1 < hostPort.length() ) {
                if( hostPort.charAt( close + 1 ) != ':' ) throw new IllegalArgumentException( "Bad host in URL: " + url );
                portText = hostPort.substring( close + 2 );
            }
        }
        else {
            // An unbracketed host splits at its last ':', so "cam:8554" gives host "cam" and port
            // text "8554".
            final int colon = hostPort.lastIndexOf( ':' );
            host = colon < 0 ? hostPort : hostPort.substring( 0, colon );
            portText = colon < 0 ? null : hostPort.substring( colon + 1 );
        }
        if( host.length() == 0 ) throw new IllegalArgumentException( "No host in URL: " + url );
        int port = defaultPort;
        // Empty port text, as in "cam:", keeps defaultPort.
        if( portText != null && portText.length() > 0 ) {
            try {
                port = Integer.parseInt( portText );
            }
            catch( NumberFormatException e ) {
                throw new IllegalArgumentException( "Bad port in URL: " + url );
            }
            if( port < 0 || port > 0xFFFF ) throw new IllegalArgumentException( "Bad port in URL: " + url );
        }
        return new UrlInfo( url.substring( 0, schemeEnd ), username, password, host, port, hostPort, url.substring( end ) );
    }

    /** The URL with user name and password left out. */
    public String getUrlWithoutAuthorization() {
        return scheme + "://" + authority + path;
    }

    private static String decode( final String s ) {
        try {
            // '+' is escaped first because URLDecoder turns it into a space, and this keeps it a
            // literal plus sign.
            return URLDecoder.decode( s.replace( "+", "%2B" ), "UTF-8" );
        }
        catch( UnsupportedEncodingException e ) {
            return s;
        }
    }
}
