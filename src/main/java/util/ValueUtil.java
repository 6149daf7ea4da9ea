package util;

/**
 * Null-safe equality and hash, for the value types' equals and hashCode.
 */
public final class ValueUtil {

    public static boolean valuesEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static int valueHash(Object value) {
        return value == null ? 0 : value.hashCode();
    }
}
