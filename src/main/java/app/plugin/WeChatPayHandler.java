/*
 * Handles channel calls for WeChat payments. The pay method reads order fields from the map
 * arguments and refuses to start while PayState.pendingResult is set. It then checks the app and
 * merchant ids and the required fields, and checks that WeChat is installed and new enough.
 * Finally it sends a PayReq and parks the MethodResult in PayState.pendingResult so it can be
 * answered later. The consumePendingResult method reads and removes a stored result from shared
 * preferences and returns it as a map, or null when nothing is stored.
 */
package app.plugin;

import channel.MethodCall;
import channel.MethodResult;
import channel.MethodCallHandler;

import collection.MapUtilsKt;

import login.PayState;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import model.KeyValue;
import text.StringUtil;
import util.ValueUtil;

/**
 * Answers the pay and consumePendingResult calls; any other method name goes to methodResult.notImplemented().
 */
public final class WeChatPayHandler implements MethodCallHandler {

    public final Context context;

    public WeChatPayHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodResult methodResult) throws JSONException {
        Map args;
        String method = methodCall.method;
        if (ValueUtil.valuesEqual(method, "pay")) {
            // Arguments that are not a Map become null and are passed to readString as such.
            Object obj = methodCall.arguments;
            if (obj instanceof Map) {
                args = (Map) obj;
            } else {
                args = null;
            }
            // Only one payment may be outstanding, since the single static pendingResult slot
            // holds the caller still waiting for an answer.
            if (PayState.pendingResult != null) {
                methodResult.error("payment_in_progress", "\u5df2\u6709\u5fae\u4fe1\u652f\u4ed8\u6b63\u5728\u5904\u7406\u4e2d", null);
                return;
            }
            String appId = PayState.readString("appid", args);
            String partnerId = PayState.readString("partnerId", args);
            String prepayId = PayState.readString("prepayId", args);
            String nonceStr = PayState.readString("noncestr", args);
            String timeStamp = PayState.readString("timestamp", args);
            String sign = PayState.readString("sign", args);
            String packageValue = PayState.readString("packageValue", args);
            // A blank packageValue falls back to Sign=WXPay.
            if (StringUtil.isBlank(packageValue)) {
                packageValue = "Sign=WXPay";
            }
            // Both appid and partnerId must equal the fixed ids in this handler; either mismatch
            // gives invalid_merchant before any order field is checked.
            if (!appId.equals("YOUR_WECHAT_APP_ID") || !partnerId.equals("YOUR_WECHAT_MERCHANT_ID")) {
                methodResult.error("invalid_merchant", "\u5fae\u4fe1\u652f\u4ed8\u5e94\u7528\u6216\u5546\u6237\u914d\u7f6e\u4e0d\u5339\u914d", null);
                return;
            } else if (StringUtil.isBlank(prepayId) || StringUtil.isBlank(nonceStr) || StringUtil.isBlank(timeStamp) || StringUtil.isBlank(sign)) {
                methodResult.error("invalid_order", "\u5fae\u4fe1\u652f\u4ed8\u4e0b\u5355\u53c2\u6570\u4e0d\u5b8c\u6574", null);
                return;
            } else {
                // The API is created and registered with the fixed app id, which equals appId here
                // because of the check above.
                IWXAPI wxApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID", true);
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                if (!wxApi.isWXAppInstalled()) {
                    methodResult.error("wechat_not_installed", "\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1", null);
                    return;
                } else if (wxApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
                    methodResult.error("wechat_not_supported", "\u5f53\u524d\u5fae\u4fe1\u7248\u672c\u4e0d\u652f\u6301\u652f\u4ed8", null);
                    return;
                } else {
                    PayReq payReq = new PayReq();
                    payReq.appId = appId;
                    payReq.partnerId = partnerId;
                    payReq.prepayId = prepayId;
                    payReq.packageValue = packageValue;
                    payReq.nonceStr = nonceStr;
                    payReq.timeStamp = timeStamp;
                    payReq.sign = sign;
                    // The SDK's own checkArgs validation runs only after every field has been set.
                    if (!payReq.checkArgs()) {
                        methodResult.error("invalid_order", "\u5fae\u4fe1\u652f\u4ed8\u53c2\u6570\u6821\u9a8c\u5931\u8d25", null);
                        return;
                    }
                    // the result is answered later, once WeChat reports back
                    PayState.pendingResult = methodResult;
                    // If sendReq returns false, clearing the slot keeps later pay calls from being
                    // rejected as payment_in_progress.
                    if (!wxApi.sendReq(payReq)) {
                        PayState.pendingResult = null;
                        methodResult.error("send_failed", "\u65e0\u6cd5\u8c03\u8d77\u5fae\u4fe1\u652f\u4ed8", null);
                    }
                    return;
                }
            }
        } else if (ValueUtil.valuesEqual(method, "consumePendingResult")) {
            SharedPreferences prefs = this.context.getSharedPreferences("xiyou_wechat_pay", Context.MODE_PRIVATE);
            String pending = prefs.getString("pending_result", null);
            Map map = null;
            if (pending != null) {
                // The entry is removed before parsing, so it is consumed only once even if its
                // JSON fails to parse and JSONException escapes.
                prefs.edit().remove("pending_result").apply();
                JSONObject json = new JSONObject(pending);
                // Missing fields default to status failed, errCode -1 and a fixed message.
                map = MapUtilsKt.mapOf(new KeyValue("status", json.optString("status", "failed")), new KeyValue("errCode", json.optInt("errCode", -1)), new KeyValue("message", json.optString("message", "\u5fae\u4fe1\u652f\u4ed8\u5931\u8d25")));
            }
            // With nothing stored, map stays null and success is answered with null.
            methodResult.success(map);
        } else {
            methodResult.notImplemented();
        }
    }
}
