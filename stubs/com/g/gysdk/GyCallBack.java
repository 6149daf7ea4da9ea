/*
 * Stand-in for Getui's one-click login SDK (not served anywhere reachable): the SDK's callback.
 */
package com.g.gysdk;

public interface GyCallBack {
    void onSuccess(GYResponse response);

    void onFailed(GYResponse response);
}
