package util;

import java.util.Collections;
import java.util.Map;

/**
 * The empty map, answered where there is no result to report.
 */
public final class NullValues {
    public static final Map<Object, Object> INSTANCE = Collections.emptyMap();
}
