/*
 * Stand-in for Flutter's MethodChannel: the app registers a handler under a channel name, and
 * invokeMethod plays the Dart side, handing a call to the handler of that name. As in Flutter, a
 * handler's exception is answered as an error and a channel without handler as not implemented.
 */
package channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MethodChannel {
    private static final Map<String, MethodCallHandler> HANDLERS = new ConcurrentHashMap<>();

    public final String name;

    public MethodChannel(String name) {
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            HANDLERS.remove(name);
        } else {
            HANDLERS.put(name, handler);
        }
    }

    public void invokeMethod(String method, Object arguments, MethodResult result) {
        MethodCallHandler handler = HANDLERS.get(name);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (Exception e) {
            result.error("error", e.getMessage(), null);
        }
    }
}
