/*
 * Runtime error with the fixed code NO_ACTIVITY, whose getMessage returns the fixed errorMessage.
 */
package app.plugin;

public final class NoActivityException extends RuntimeException {

    public final String code;

    public final String errorMessage;

    public NoActivityException() {
        this.code = "NO_ACTIVITY";
        this.errorMessage = "Launching a URL requires a foreground activity.";
    }

    @Override
    public String getMessage() {
        return this.errorMessage;
    }
}
