/*
 * Static precondition helper: require throws IllegalStateException with the given message when the
 * value is null, and otherwise returns.
 */
package rtp;

public final class Checks
{

    // Constructors

    private Checks()
    {
        // Private so the class cannot be instantiated.
        return;
    }

    // Static Methods

    public static void require( final String message, final Object value )
        throws IllegalStateException
    {
        if( value == null )
        {
            throw new IllegalStateException( message );
        }
    }
}
