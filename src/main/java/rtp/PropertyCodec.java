package rtp;

import com.quanoria.io.ByteArray;

import java.util.Map;

/**
 * Layout: 4-byte name length and name, 4-byte property count, then for each property a 4-byte
 * length and "key" or "key=value". ByteUtil does the integer and string encoding.
 */
public final class PropertyCodec
{

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new instance.
     */
    private PropertyCodec() {
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Writes a property list in an array of bytes.
     * 
     * @param data
     *          the array of bytes.
     * @param off
     *          the offset in the array of bytes.
     * @param props
     *          the properties to write.
     * @return the size, in bytes, that was written.
     */
    public static int writeProperties( final byte[] data, final int off, final NamedProperties props ) {
        // Nothing checks room, so data must be large enough for the whole encoding.
        int count = writeEntry( data, off, props.name );

        count += ByteUtil.putInt( data, off + count, props.properties.size() );

        for( final Map.Entry<String, String> e : props.properties.entrySet() ) {
            String entry = e.getKey();
            final String value = e.getValue();

            // A null value is written as the bare key. Reading splits at the first '=', so a key
            // containing '=' comes back split there.
            if( value != null ) {
                entry += "=" + value;
            }

            count += writeEntry( data, off + count, entry );
        }

        return( count );
    }
    
    private static int writeEntry( final byte[] data, final int off, final String entry ) {
        // Reserves 4 bytes for the length, writes the string, then fills in the length. A 5-byte
        // string gives length 5 and returns 9.
        int entryPos = off + 4;
        entryPos += ByteUtil.putString( data, entryPos, entry );

        ByteUtil.putInt( data, off, entryPos - ( off + 4 ) );

        return( entryPos - off );
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Reads a property list from an array of bytes.
     * 
     * @param data
     *          the array of bytes.
     * @param off
     *          the offset in the array of bytes.
     * @return the list of names and properties that were read.
     */
    public static NamedProperties readProperties( final byte[] data, final int off ) {
        // Checks that the stated length lies within data before the string is read.
        int nameLen = checkLength( data, off + 4, ByteUtil.getInt( data, off ) );
        final String name = ByteUtil.getString( data, off + 4, nameLen );

        // Now the position of the property-count field.
        nameLen += ( off + 4 ); // advance pointer

        final int propCount = ByteUtil.getInt( data, nameLen );
        // Each entry needs at least its 4-byte length, so 40 remaining bytes allow at most 10
        // properties.
        if( propCount < 0 || propCount > ( data.length - ( nameLen + 4 ) ) / 4 ) {
            throw new IllegalArgumentException( "Invalid property count: " + propCount );
        }
        // On duplicate keys, Map.put keeps the later value.
        final Map<String, String> map = new ArrayMap<String, String>( propCount + 4 );

        int p = nameLen + 4;

        for( int i = 0; i < propCount; i++ ) {
            final int entryLen = checkLength( data, p + 4, ByteUtil.getInt( data, p ) );
            final String entry = ByteUtil.getString( data, p + 4, entryLen );
            final int eq = entry.indexOf( '=' );

            // A bare key reads back as null, matching how null values are written.
            if( eq < 0 ) {
                map.put( entry, null );
            }
            else {
                final String entryKey = entry.substring( 0, eq );
                final String entryValue = entry.substring( eq + 1 );

                map.put( entryKey, entryValue );
            }

            p += 4 + entryLen;
        }

        return( new NamedProperties( name, map ) );
    }

    private static int checkLength( final byte[] data, final int pos, final int len ) {
        // Written as len > data.length - pos so that pos + len cannot overflow.
        if( len < 0 || pos < 0 || pos > data.length || len > data.length - pos ) {
            throw new IllegalArgumentException( "Invalid property length: " + len );
        }
        return( len );
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * A class that represents named lists of properties.
     */
    public static final class NamedProperties {

        ////////////////////////////////////////////////////////////////////////////

        /** The name of the properties. */
        public final String name;

        /** The list of properties. */
        public final Map<String, String> properties;

        ////////////////////////////////////////////////////////////////////////////

        /**
         * Creates a new instance from the specified parameters.
         * 
         * @param name
         *          the name of the properties.
         * @param properties
         *          the list of properties.
         */
        public NamedProperties( final String name, final Map<String, String> properties ) {
            this.name = name;
            this.properties = properties;
        }

    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the name of a codec, looking it up in both codec tables.
     * 
     * @param codecTag
     *          the codec tag.
     * @return the codec name, or <code>null</code> if unknown.
     */
    public static String nameOf( final int codecTag ) {
        String codecName = VideoCodecUtils.getCodecName( codecTag );
        if( codecName == null ) {
            // Falls back to the second codec table.
            codecName = ByteArrayFactory.getCodecName( codecTag );
            if( codecName == null ) {
                codecName = null;
            }
        }

        return( codecName );
    }
    
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Checks a packet; only codecs that need a check can reject it.
     */
    public static boolean isSupported( final int codecTag, final ByteArray packet )
    {
        boolean supported = true;
        
        // Only video codecs are checked. For them, a packet is supported only if it is a key
        // frame.
        if(VideoCodecUtils.isVideoCodec(codecTag)) {
            supported = VideoCodecUtils.isKeyFrame( codecTag, packet );
        }
        
        return( supported );
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the type of a codec as a byte.
     * 
     * @param tag
     *          the tag value.
     * @return the type of a codec as a byte.
     */
    public static int getTypeByte( final int tag ) {
        // The top byte of the tag. For example, 0x12345678 gives 0x12.
        return( ( tag >> 24 ) & 0xff );
    }

    ////////////////////////////////////////////////////////////////////////////

}
