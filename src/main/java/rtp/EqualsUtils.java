/*
 * Compares strings, string arrays and lists so that two nulls are equal and null never equals a
 * non-null value. The array case defers to Arrays.equals, which compares element by element.
 */
package rtp;

import java.util.Arrays;
import java.util.List;

/**
 * Null-safe equality of strings, string arrays and lists.
 */
public class EqualsUtils {

    protected EqualsUtils() {
    }

    public static boolean equalStrings( final String a, final String b ) {
        return a == null ? b == null : a.equals( b );
    }

    public static boolean equalStringArrays( final String[] a, final String[] b ) {
        return Arrays.equals( a, b );
    }

    public static boolean equalLists( final List<?> a, final List<?> b ) {
        return a == null ? b == null : a.equals( b );
    }
}
