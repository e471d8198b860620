package rtp;

import java.util.Map;

/**
 * Typed lookups in option maps.
 */
public final class MapUtils {

    private MapUtils() {
    }

    /** The value under key if it is an instance of type, otherwise defaultValue. */
    public static <T> T getIfOfType( final Map<String, ?> map, final String key, final Class<T> type, final T defaultValue ) {
        final Object value = map.get( key );
        return type.isInstance( value ) ? type.cast( value ) : defaultValue;
    }

    /** Puts value under key unless the key already holds an instance of type. */
    public static void putIfAbsentOrWrongType( final Map<String, Object> map, final String key, final Class<?> type, final Object value ) {
        if( !type.isInstance( map.get( key ) ) ) {
            map.put( key, value );
        }
    }
}
