package sdk;

import android.util.Log;

import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;

/**
 * The SDK's init callback. No call waits on it, so it only logs the outcome.
 */
public final class SdkCallback implements GyCallBack {
    public final int kind;

    public SdkCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onSuccess(GYResponse response) {
        Log.d("GYManager", "init success: " + response.getMsg());
    }

    @Override
    public final void onFailed(GYResponse response) {
        Log.w("GYManager", "init failed: " + response.getCode() + " " + response.getMsg());
    }
}
