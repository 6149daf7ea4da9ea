/*
 * Stand-in for Getui's one-click login SDK (a sign-in service, not served anywhere reachable). It
 * answers from this device: SIMs and operator from TelephonyManager. Callbacks come later on the
 * main thread, as the SDK's do. A pre-login keeps one result until a login uses it, and a login
 * gives a fresh token once the login button is clicked with the privacy box checked.
 */
package com.g.gysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.UUID;

public final class GYManager {
    private static GYManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private GyPreloginResult preLoginResult;

    public static synchronized GYManager getInstance() {
        if (instance == null) {
            instance = new GYManager();
        }
        return instance;
    }

    public int getSimCount(Context context) {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        int count = 0;
        for (int slot = 0; slot < telephony.getPhoneCount(); slot++) {
            if (telephony.getSimState(slot) == TelephonyManager.SIM_STATE_READY) {
                count++;
            }
        }
        return count;
    }

    public void preInit(Context context) {
        this.context = context.getApplicationContext();
    }

    public void init(GyConfig config) {
        if (this.context == null) {
            this.context = config.context;
        }
        if (config.callBack != null) {
            mainHandler.post(() -> config.callBack.onSuccess(new GYResponse(0, "init success", null)));
        }
    }

    public boolean isPreLoginResultValid() {
        return preLoginResult != null;
    }

    public GyPreloginResult getPreLoginResult() {
        return preLoginResult;
    }

    /**
     * The timeout is ignored, and the result comes only from this device's SIMs and operator code,
     * where the real SDK's pre-login goes to the operator within that timeout.
     */
    public void ePreLogin(int timeout, GyCallBack callBack) {
        mainHandler.post(() -> {
            if (context == null || getSimCount(context) == 0) {
                preLoginResult = null;
                callBack.onFailed(new GYResponse(-1, context == null ? "not initialised" : "no SIM card", null));
                return;
            }
            String simOperator = context.getSystemService(TelephonyManager.class).getSimOperator();
            preLoginResult = operatorResult(simOperator == null ? "" : simOperator);
            callBack.onSuccess(new GYResponse(0, "pre-login success", null));
        });
    }

    public void eAccountLogin(EloginActivityParam param, int timeout, GyCallBack callBack) {
        if (param.activity == null || param.numberTextview == null || param.loginButton == null || param.privacyCheckbox == null) {
            if (param.uiErrorListener != null) {
                param.uiErrorListener.onError("login page is missing a view");
            }
            return;
        }
        param.loginButton.setOnClickListener(view -> {
            if (param.loginOnClickListener != null) {
                param.loginOnClickListener.onClick(view);
            }
            if (!param.privacyCheckbox.isChecked()) {
                return;
            }
            if (preLoginResult == null) {
                callBack.onFailed(new GYResponse(-1, "no pre-login result", null));
                return;
            }
            preLoginResult = null;
            // The token is a random UUID made on the device, where the real SDK returns one issued
            // by the operator's service.
            callBack.onSuccess(new GYResponse(0, "login success", UUID.randomUUID().toString()));
        });
    }

    /** Mainland operators by MCC and MNC; any other SIM has no known operator. */
    private static GyPreloginResult operatorResult(String simOperator) {
        switch (simOperator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return new GyPreloginResult("CM", "中国移动认证服务条款", "https://wap.cmpassport.com/resources/html/contract.html");
            case "46001": case "46006": case "46009":
                return new GyPreloginResult("CU", "中国联通认证服务协议", "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html");
            case "46003": case "46005": case "46011":
                return new GyPreloginResult("CT", "天翼账号服务与隐私协议", "https://e.189.cn/sdk/agreement/detail.do");
            default:
                return new GyPreloginResult(null, null, null);
        }
    }
}
