/*
 * Joins byte windows into one sequential stream. Each window becomes an ArrayInputStream, and
 * SequenceInputStream reads them in array order, moving to the next when one ends.
 */
package rtp;

import com.quanoria.io.ByteArray;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads several windows on arrays one after another as one stream.
 */
public final class MultiArrayInputStream extends SequenceInputStream {

    public MultiArrayInputStream( final ByteArray[] arrays ) {
        super( Collections.enumeration( streams( arrays ) ) );
    }

    private static List<InputStream> streams( final ByteArray[] arrays ) {
        final List<InputStream> list = new ArrayList<InputStream>( arrays.length );
        // The streams are built eagerly, one per window, before any read.
        for( final ByteArray a : arrays ) list.add( new ArrayInputStream( a ) );
        return list;
    }
}
