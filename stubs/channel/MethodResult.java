/*
 * Stand-in for Flutter's MethodChannel.Result: the answer to one Dart call.
 */
package channel;

public interface MethodResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
