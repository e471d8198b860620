/*
 * Reports facts about the running JVM and host from system properties. The operating system is
 * classified once, when the class loads, into the os field, and isMac, isWindows, isUnix and
 * getPlatformName all read that cached value; the data-model and version queries read their
 * properties on each call.
 */
package rtp;

public final class JavaPlatform
{

    private static final int OS_MAC = 0;
    private static final int OS_LINUX = 1;
    private static final int OS_WINDOWS = 2;
    private static final int OS_SOLARIS = 3;
    private static final int OS_FREEBSD = 4;
    private static final int OS_OPENBSD = 5;

    /**
     * Stays -1 when os.name matches none of the known prefixes, which getPlatformName turns into
     * an empty prefix and isUnix counts as Unix.
     */
    private static int os = detectOs();


    private JavaPlatform() {
    }

    public static int javaVersion() {
        return parseJavaVersion( System.getProperty( "java.version" ) );
    }

    // e.g. 1.6.0_31 -> 10600031; 0 if the version can't be parsed
    public static int parseJavaVersion( final String s ) {
        int v = 0;
        try {
            // Text from the first '-' on is dropped and dots become underscores, so "1.8.0_292-ea"
            // splits into 1, 8, 0 and 292.
            final String[] p = ( s.indexOf( '-' ) < 0 ? s : s.substring( 0, s.indexOf( '-' ) ) ).replace( '.', '_' ).split( "_" );
            // Four parts are required: "1.8.0_292" gives 10000000 + 800000 + 0 + 292 = 10800292,
            // while "11.0.2" has no fourth part, throws, and ends with 0.
            v = Integer.parseInt( p[ 0 ] ) * 10000000 + Integer.parseInt( p[ 1 ] ) * 100000 + Integer.parseInt( p[ 2 ] ) * 1000 + Integer.parseInt( p[ 3 ] );
        }
        catch( Exception e ) {
            System.err.println( "'java.version' parsing error: " + s );
        }
        return v;
    }

    public static String getPlatformName() {
        String n = "";
        // Solaris and unrecognised systems match no case and keep the empty prefix, so the result
        // is just the data model, e.g. "64".
        switch( os ) {
            case OS_LINUX:
            case OS_FREEBSD:
            case OS_OPENBSD:
                n = "nix";
                break;
            case OS_WINDOWS:
                n = "win";
                break;
            case OS_MAC:
                n = "mac";
                break;
        }
        // The data model is appended as is, so Linux on a 64-bit JVM yields "nix64"; if the
        // property is absent the suffix is "null".
        return n + System.getProperty( "sun.arch.data.model" );
    }

    public static boolean is64Bit() {
        // Anything other than exactly "32", including an absent property, counts as 64-bit.
        return !"32".equals( System.getProperty( "sun.arch.data.model" ) );
    }

    public static boolean isMac() {
        return os == OS_MAC;
    }

    public static boolean isWindows() {
        return os == OS_WINDOWS;
    }

    public static boolean isWindowsXp() {
        // Reads os.name directly on each call, independent of the cached os value.
        return System.getProperty( "os.name" ).indexOf( "XP" ) >= 0;
    }

    public static boolean isUnix() {
        // True for every value besides Windows and Mac, including Solaris and the -1 unknown
        // result.
        return !( isWindows() || isMac() );
    }

    private static int detectOs() {
        int os = -1;
        String name = System.getProperty( "os.name" );
        // Prefix checks run in order and the first match wins.
        if( name.startsWith( "Linux" ) ) {
            os = OS_LINUX;
        }
        else if( name.startsWith( "Mac" ) || name.startsWith( "Darwin" ) ) {
            os = OS_MAC;
        }
        else if( name.startsWith( "Windows" ) ) {
            os = OS_WINDOWS;
        }
        else if( name.startsWith( "Solaris" ) || name.startsWith( "SunOS" ) ) {
            os = OS_SOLARIS;
        }
        else if( name.startsWith( "FreeBSD" ) ) {
            os = OS_FREEBSD;
        }
        else if( name.startsWith( "OpenBSD" ) ) {
            os = OS_OPENBSD;
        }
        return os;
    }
}
