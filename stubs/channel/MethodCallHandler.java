/*
 * Stand-in for Flutter's MethodChannel.MethodCallHandler.
 */
package channel;

import org.json.JSONException;

public interface MethodCallHandler {
    /**
     * Flutter's handler declares no checked exception; this one may throw JSONException.
     */
    void onMethodCall(MethodCall call, MethodResult result) throws JSONException;
}
