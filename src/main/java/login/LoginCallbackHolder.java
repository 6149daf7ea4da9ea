package login;

import channel.MethodResult;

/**
 * The one-click login's shared state: the pre-login in flight, and the login call waiting for the
 * one-click screen's answer.
 */
public final class LoginCallbackHolder {
    public static boolean preLoginInProgress;
    public static MethodResult pendingResult;
}
