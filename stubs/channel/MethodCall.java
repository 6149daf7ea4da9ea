/*
 * Stand-in for Flutter's MethodCall (Flutter's engine is not served by Maven Central): a method
 * name and its arguments, as the Dart side sent them.
 */
package channel;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
