/*
 * Receives WeChat payment responses and turns each one into a map with status, errCode and
 * message. The status is one of success, cancel or failed. The message picks a fixed text for
 * known error codes and falls back to the SDK's errStr. The map goes to PayState.pendingResult
 * when one is set; otherwise it is stored as JSON in the xiyou_wechat_pay preferences. The
 * activity finishes after each response.
 */
package com.taldeza.app.wxapi;

import channel.MethodResult;

import model.KeyValue;

import collection.MapUtilsKt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import text.StringUtil;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import login.PayState;

import org.json.JSONObject;

/**
 * Each payment response goes to PayState.pendingResult, or is stored under pending_result when no
 * callback is set.
 */
public final class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI api;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        this.api.registerApp("YOUR_WECHAT_APP_ID");
        // If the SDK does not handle the incoming intent, nothing will call onResp, so the
        // activity closes itself.
        if (!this.api.handleIntent(this.getIntent(), this)) {
            this.finish();
        }

    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        if (!this.api.handleIntent(intent, this)) {
            this.finish();
        }

    }

    @Override
    public final void onReq(BaseReq request) {
    }

    @Override
    public final void onResp(BaseResp response) {
        Context appContext = this.getApplicationContext();
        int errCode = response.errCode;
        String status;
        // Only user cancel and OK get their own status; every other code, including unsupported
        // and auth denied, becomes failed.
        if (errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
            if (errCode != BaseResp.ErrCode.ERR_OK) {
                status = "failed";
            } else {
                status = "success";
            }
        } else {
            status = "cancel";
        }

        String message;
        // Unsupported and auth-denied share the failed status but get their own messages. For any
        // other error, a null or blank errStr falls back to the generic failure text.
        if (errCode != BaseResp.ErrCode.ERR_UNSUPPORT) {
            if (errCode != BaseResp.ErrCode.ERR_AUTH_DENIED) {
                if (errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                    if (errCode != BaseResp.ErrCode.ERR_OK) {
                        message = response.errStr;
                        if (message == null || StringUtil.isBlank(message)) {
                            message = "微信支付失败";
                        }
                    } else {
                        // On OK the message only says the payment was submitted, not that it is
                        // confirmed.
                        message = "支付已提交，正在确认结果";
                    }
                } else {
                    message = "已取消支付";
                }
            } else {
                message = "微信支付授权失败";
            }
        } else {
            message = "当前微信版本不支持支付";
        }

        // errCode keeps the raw SDK value, so a receiver can tell apart cases that share the
        // failed status.
        HashMap result = MapUtilsKt.hashMapOf(new KeyValue("status", status), new KeyValue("errCode", response.errCode), new KeyValue("message", message));
        MethodResult callback = PayState.pendingResult;
        // The pending result is cleared before it is used, so each callback receives at most one
        // response.
        PayState.pendingResult = null;
        if (callback != null) {
            // Any stored earlier result is removed when a live callback takes this one, so it
            // cannot be delivered later on top of this one.
            appContext.getSharedPreferences("xiyou_wechat_pay", Context.MODE_PRIVATE).edit().remove("pending_result").apply();
            callback.success(result);
        } else {
            // No listener yet: keep the result so it can be delivered later.
            appContext.getSharedPreferences("xiyou_wechat_pay", Context.MODE_PRIVATE).edit().putString("pending_result", (new JSONObject(result)).toString()).apply();
        }

        this.finish();
    }
}
