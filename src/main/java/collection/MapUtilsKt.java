/*
 * Builds maps from KeyValue pairs, with first as key and second as value, presized by
 * util.MapUtilsKt.mapCapacity; for 4 entries that capacity is 6.
 */
package collection;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import model.KeyValue;

public final class MapUtilsKt {

    /**
     * Keeps the entries in the order given.
     */
    public static Map mapOf(KeyValue... entries) {
        // A repeated key keeps its first position but takes the last value.
        LinkedHashMap map = new LinkedHashMap(util.MapUtilsKt.mapCapacity(entries.length));
        util.MapUtilsKt.putAll(map, entries);
        return map;
    }

    public static HashMap hashMapOf(KeyValue... entries) {
        HashMap map = new HashMap(util.MapUtilsKt.mapCapacity(entries.length));
        util.MapUtilsKt.putAll(map, entries);
        return map;
    }
}
