/*
 * Routes method-channel calls by name to two sign-in flows: carrier one-click login through the
 * GYManager SDK, and WeChat authorisation. LoginCallbackHolder and WeChatAuthState hold static
 * state that other classes share. preOneClickLogin must leave a valid pre-login result before
 * oneClickLogin or oneClickLoginPreview can go ahead. The two asynchronous branches hand the
 * MethodResult to a listener or a static field and return without replying, so some other code
 * must answer or clear it later.
 */
package login;

import channel.PreLoginListener;
import channel.MethodCall;
import channel.MethodResult;
import channel.MethodCallHandler;

import util.NullValues;
import util.MapUtilsKt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.g.gysdk.GYManager;
import com.g.gysdk.GyConfig;
import com.g.gysdk.GyPreloginResult;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.taldeza.app.MainActivity;
import com.taldeza.app.getui.GetuiAuthActivity;

import java.util.LinkedHashMap;
import java.util.UUID;

import model.KeyValue;
import sdk.SdkCallback;
import tasks.TimeoutTask;

public final class LoginMethodHandler implements MethodCallHandler {

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public final Activity activity;
    public final Context context;

    public LoginMethodHandler(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodResult result) {
        String method = call.method;
        // A switch on a null String throws NullPointerException, so a null method name is answered
        // as not implemented before the switch.
        if (method == null) {
            result.notImplemented();
            return;
        }
        switch (method) {
            case "isOneClickAvailable":
                GYManager manager = GYManager.getInstance();
                // A count of zero SIMs gives false, and any positive count gives true.
                int simCount = manager.getSimCount(activity);
                result.success(simCount > 0);
                break;

            case "preOneClickLogin":
                // 预取号：初始化 SDK 并获取本机号码凭证
                GYManager gyManager = GYManager.getInstance();
                // A still-valid cached pre-login result answers true at once, without initialising
                // the SDK again.
                if (gyManager.isPreLoginResultValid()) {
                    result.success(true);
                    return;
                }
                // The flag is set before init and is cleared here only if init or ePreLogin
                // throws. On the normal path the flag stays set, and PreLoginListener owns the
                // result.
                if (LoginCallbackHolder.preLoginInProgress) {
                    result.error("pre_login_in_progress", "正在获取本机号码", null);
                    return;
                }
                LoginCallbackHolder.preLoginInProgress = true;
                try {
                    gyManager.preInit(activity.getApplicationContext());
                    gyManager.init(GyConfig.with(activity.getApplicationContext())
                            .preLoginUseCache(true)
                            .debug(false)
                            .eLoginDebug(false)
                            .callBack(new SdkCallback(11))
                            .build());
                    // The first argument, 8000, is passed to ePreLogin as is. On this path the
                    // branch does not reply, because the listener receives result.
                    gyManager.ePreLogin(8000, new PreLoginListener(activity, result, gyManager, 9));
                } catch (Exception e) {
                    LoginCallbackHolder.preLoginInProgress = false;
                    result.error("pre_login_failed", "本机号码预取号失败", null);
                }
                break;

            case "oneClickLogin":
                // A non-null pendingResult means an earlier login call is still unanswered, so
                // only one login can run at a time.
                if (LoginCallbackHolder.pendingResult != null) {
                    result.error("login_in_progress", "一键登录正在进行中", null);
                    return;
                }
                // 验证预取号结果是否有效
                GYManager loginManager = GYManager.getInstance();
                if (!loginManager.isPreLoginResultValid()) {
                    result.error("pre_login_failed", "本机号码认证已失效，请使用短信验证码", null);
                    return;
                }
                // 保存回调到 holder
                LoginCallbackHolder.pendingResult = result;
                // 启动一键登录授权页
                try {
                    // The stored pendingResult is answered outside this method once the auth page
                    // finishes. If starting the activity throws, the holder is cleared so that
                    // later calls are not blocked.
                    Intent authIntent = new Intent(activity, GetuiAuthActivity.class);
                    activity.startActivity(authIntent);
                } catch (Exception e) {
                    LoginCallbackHolder.pendingResult = null;
                    result.error("auth_page_failed", "无法打开一键登录授权页", null);
                }
                break;

            case "oneClickLoginPreview":
                // 读取预取号结果，返回号码占位、运营商名称与协议名称
                GYManager previewManager = GYManager.getInstance();
                // Without a valid pre-login result, the call succeeds with NullValues.INSTANCE
                // instead of a map.
                if (!previewManager.isPreLoginResultValid()) {
                    result.success(NullValues.INSTANCE);
                    return;
                }
                GyPreloginResult preview = previewManager.getPreLoginResult();
                String operator = preview != null ? preview.getOperator() : null;
                // This generic label stays when the operator is null or is not CM, CU or CT. For
                // example, "CU" gives 中国联通.
                String operatorName = "运营商";
                if (operator != null) {
                    switch (operator) {
                        case "CM": operatorName = "中国移动"; break;
                        case "CU": operatorName = "中国联通"; break;
                        case "CT": operatorName = "中国电信"; break;
                    }
                }
                String privacyName = preview != null ? preview.getPrivacyName() : null;
                if (privacyName == null) {
                    privacyName = "运营商服务协议";
                }
                // The number entry is a fixed label, not the device's real phone number.
                KeyValue[] entries = {
                        new KeyValue("number", "本机号码"),
                        new KeyValue("operatorName", operatorName),
                        new KeyValue("privacyName", privacyName),
                };
                // LinkedHashMap keeps the entries in insertion order: number, operatorName,
                // privacyName.
                LinkedHashMap map = new LinkedHashMap<>(MapUtilsKt.mapCapacity(3));
                MapUtilsKt.putAll(map, entries);
                result.success(map);
                break;

            case "isWeChatInstalled":
                IWXAPI wxApi = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, true);
                if (wxApi.isWXAppInstalled()) {
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;

            case "resetWeChatAuth":
                WeChatAuthState.reset();
                result.success(null);
                break;

            case "signInWithWeChat":
                // A non-null callback means an earlier authorisation is unfinished. That callback
                // is cleared only by reset.
                if (WeChatAuthState.callback != null) {
                    result.error("auth_in_progress", "微信授权正在进行中", null);
                    return;
                }

                IWXAPI wxapi = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, true);
                wxapi.registerApp(WECHAT_APP_ID);

                if (!wxapi.isWXAppInstalled()) {
                    result.error("wechat_not_installed", "请先安装微信", null);
                    return;
                }

                // The random state goes both into the request and into authState, so a later
                // response can be matched to it. The same state is also given to the timeout task.
                String state = UUID.randomUUID().toString();
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = state;

                WeChatAuthState.authState = state;
                WeChatAuthState.callback = result;

                // The timeout is posted on the main looper for 120000 ms, which is two minutes. It
                // is posted before sendReq and kept in WeChatAuthState so that reset can cancel
                // it.
                TimeoutTask timeoutTask = new TimeoutTask(6, state);
                WeChatAuthState.mainHandler.postDelayed(timeoutTask, 120_000L);
                WeChatAuthState.timeoutTask = timeoutTask;

                boolean sent;
                try {
                    sent = wxapi.sendReq(req);
                } catch (Exception e) {
                    sent = false;
                }

                // If sending fails, reset cancels the timeout and clears the callback so that a
                // retry is allowed. If sending succeeds, result stays stored and is not answered
                // here.
                if (!sent) {
                    WeChatAuthState.reset();
                    result.error("send_failed", "无法调起微信授权，请检查应用签名配置", null);
                }
                break;

            default:
                result.notImplemented();
                break;
        }
    }

}
