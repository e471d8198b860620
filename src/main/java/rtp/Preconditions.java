package rtp;

/**
 * Argument checks; each throws with the name of the argument.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /** @throws NullPointerException if value is null */
    public static void checkNotNull( final String name, final Object value ) {
        if( value == null ) throw new NullPointerException( "'" + name + "' must not be null" );
    }

    /** @throws IllegalArgumentException with the message if the condition is false */
    public static void checkArgument( final String message, final boolean condition ) {
        if( !condition ) throw new IllegalArgumentException( message );
    }

    /** @throws IllegalArgumentException if value is outside [min, max] */
    public static void checkRange( final String name, final int value, final int min, final int max ) {
        if( value < min || value > max ) {
            throw new IllegalArgumentException( "'" + name + "' is " + value + ", not in [" + min + ", " + max + "]" );
        }
    }

    /** Port check. @throws IllegalArgumentException if port is outside [0, 65535] */
    public static void check( final String name, final int port ) {
        checkRange( name, port, 0, 0xFFFF );
    }
}
