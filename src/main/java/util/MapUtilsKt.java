package util;

import java.util.Map;

import model.KeyValue;

public final class MapUtilsKt {

    /**
     * A capacity that holds expectedSize entries without a resize at the default load factor 0.75.
     */
    public static int mapCapacity(int expectedSize) {
        return expectedSize < 3 ? expectedSize + 1 : (int) (expectedSize / 0.75F + 1.0F);
    }

    public static void putAll(Map map, KeyValue[] entries) {
        for (KeyValue entry : entries) {
            map.put(entry.first, entry.second);
        }
    }
}
