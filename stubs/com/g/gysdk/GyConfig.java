/*
 * Stand-in for Getui's one-click login SDK: the init settings. The debug and cache switches are
 * taken and have no effect here.
 */
package com.g.gysdk;

import android.content.Context;

/**
 * with starts a Builder holding the context; callBack stores the callback, and build copies both
 * into the config's final fields.
 */
public final class GyConfig {
    final Context context;
    final GyCallBack callBack;

    GyConfig(Context context, GyCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private GyCallBack callBack;

        Builder(Context context) {
            this.context = context;
        }

        public Builder preLoginUseCache(boolean useCache) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder eLoginDebug(boolean debug) {
            return this;
        }

        public Builder callBack(GyCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public GyConfig build() {
            return new GyConfig(context, callBack);
        }
    }
}
