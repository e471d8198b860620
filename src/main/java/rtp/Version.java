/*
 * A three-part version number with parsing from dotted text, ordering through isOlderThan, and
 * value-based equality.
 */
package rtp;

public final class Version
{
    public final int    major;

    public final int    minor;

    public final int    patch;

    /////////////////////////////////////////////////////////////////////////////

    public Version(int major, int minor, int patch)
    {
        super();

        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /////////////////////////////////////////////////////////////////////////////

    public static final Version parse(String txt)
    {
        // Dots become spaces and the text is split on single spaces, so "2.5" gives parts {"2",
        // "5"} and a patch of 0. Minor and patch default to 0 when absent. parseInt gets 1 as its
        // second argument for the major part and 0 for the others.
        final String[] parts = txt.replace('.', ' ').split(" ");

        return new Version
            (NumberParser.parseInt(parts[0], 1), parts.length > 1 ? NumberParser.parseInt(parts[1], 0) : 0,
            parts.length > 2 ? NumberParser.parseInt(parts[2], 0) : 0);
    }

    public static boolean isOlderThan(Version v, Version with)
    {
        // Compares major, then minor, then patch, stopping at the first difference: 1.2.9 is older
        // than 1.3.0 because the minor parts decide. Equal versions are not older.
        return ((v.major < with.major)
            || ((v.major == with.major) && ((v.minor < with.minor)
            || ((v.minor == with.minor) && (v.patch < with.patch)))));
    }

    /////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean equals(Object o)
    {
        boolean equal = true;

        if (o != this)
        {
            if (o == null)
                equal = false;
            else if (!(o instanceof Version))
                equal = false;
            else
            {
                final Version v = (Version)o;

                if (this.major != v.major)
                    equal = false;
                else if (this.minor != v.minor)
                    equal = false;
                else if (this.patch != v.patch)
                    equal = false;
            }
        }

        return equal;
    }

    /**
        @see #equals(Object)
    */
    @Override
    public int hashCode()
    {
        // Example: 1.2.3 hashes to 10203. Parts of 100 or more can collide with other versions,
        // which equals still tells apart.
        return this.major * 10000 + this.minor * 100 + this.patch;
    }

    @Override
    public String toString()
    {
        return this.major + "." + this.minor + "." + this.patch;
    }
}
