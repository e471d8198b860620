package rtp;

/**
 * String helpers.
 */
public final class StringUtils {

    public static final String[] EMPTY = new String[0];

    private StringUtils() {
    }

    /** Null, empty or only white space. */
    public static boolean isBlank( final String s ) {
        return s == null || s.trim().length() == 0;
    }

    /** The string in double quotes, with backslashes and quotes escaped. */
    public static String quote( final String s ) {
        return s == null ? null : "\"" + s.replace( "\\", "\\\\" ).replace( "\"", "\\\"" ) + "\"";
    }

    /** Removes surrounding double quotes and undoes quote's escapes; other strings stay. */
    public static String unquote( final String s ) {
        if( s == null || s.length() < 2 || s.charAt( 0 ) != '"' || s.charAt( s.length() - 1 ) != '"' ) return s;
        final StringBuilder sb = new StringBuilder( s.length() );
        for( int i = 1; i < s.length() - 1; i++ ) {
            char c = s.charAt( i );
            if( c == '\\' && i + 1 < s.length() - 1 ) c = s.charAt( ++i );
            sb.append( c );
        }
        return sb.toString();
    }
}
