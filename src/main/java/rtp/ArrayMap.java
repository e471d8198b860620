package rtp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps its entries in insertion order.
 */
public class ArrayMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1;

    public ArrayMap() {
        super();
    }

    public ArrayMap( final int capacity ) {
        super( capacity );
    }

    public ArrayMap( final Map<? extends K, ? extends V> map ) {
        super( map );
    }
}
