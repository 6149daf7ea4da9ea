package tasks;

import channel.MethodResult;

import java.util.Objects;

import login.WeChatAuthState;

/**
 * Answers timeout to the waiting WeChat sign-in, if it is still the one started with this state.
 */
public final class TimeoutTask implements Runnable {
    public final int kind;
    public final String state;

    public TimeoutTask(int kind, String state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final void run() {
        MethodResult callback = WeChatAuthState.callback;
        if (callback != null && Objects.equals(WeChatAuthState.authState, this.state)) {
            WeChatAuthState.reset();
            callback.error("timeout", "微信授权超时", null);
        }
    }
}
