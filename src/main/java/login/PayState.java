package login;

import channel.MethodResult;

import java.util.Map;

/**
 * The pay call waiting for WeChat's answer.
 */
public final class PayState {
    public static MethodResult pendingResult;

    /**
     * The argument's text, or "" when the arguments or the key are missing.
     */
    public static String readString(String key, Map args) {
        Object value = args != null ? args.get(key) : null;
        return value != null ? value.toString() : "";
    }
}
