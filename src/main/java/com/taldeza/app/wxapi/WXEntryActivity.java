/*
 * Receives WeChat authorization responses and answers the pending request held in WeChatAuthState.
 * It answers only when the response's state matches the stored one. A successful response yields a
 * trimmed code, and cancellations and errors yield error codes. The activity finishes after each
 * response.
 */
package com.taldeza.app.wxapi;

import channel.MethodResult;

import model.KeyValue;

import collection.MapUtilsKt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import text.StringUtil;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Objects;

import login.WeChatAuthState;

public final class WXEntryActivity extends Activity implements IWXAPIEventHandler {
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
        // setIntent keeps getIntent in line with the newest redirect delivered to this instance.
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
        MethodResult callback = WeChatAuthState.callback;
        if (callback != null && response instanceof SendAuth.Resp) {
            SendAuth.Resp authResponse = (SendAuth.Resp)response;
            // Only answer the request whose state matches the pending authorization.
            if (Objects.equals(authResponse.state, WeChatAuthState.authState)) {
                // The shared state is reset before the callback is answered.
                WeChatAuthState.reset();
                int errCode = response.errCode;
                if (errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                    if (errCode != BaseResp.ErrCode.ERR_OK) {
                        String errorMessage = response.errStr != null ? response.errStr : "微信授权失败";
                        callback.error("auth_failed", errorMessage, null);
                    } else {
                        String rawCode = authResponse.code;
                        // A null code becomes empty, and so does a code of only whitespace once
                        // trimmed; both end in empty_code.
                        String code = rawCode != null ? StringUtil.trim(rawCode).toString() : "";
                        if (code.length() == 0) {
                            callback.error("empty_code", "微信授权码为空", null);
                        } else {
                            callback.success(MapUtilsKt.mapOf(new KeyValue("code", code)));
                        }
                    }
                } else {
                    callback.error("cancelled", "已取消微信授权", null);
                }
            }
        }

        // Runs on every path, including non-auth responses, a missing callback or a mismatched
        // state, where no answer is sent.
        this.finish();
    }
}
