/*
 * Robolectric tests of the wechat_pay channel. Each test clears the static pending pay call and
 * the stored preferences, then launches MainActivity. With WeChat installed, a pay call answers
 * nothing and starts WeChat; its answer comes only when WeChatHost.respond delivers a PayResp to
 * WXPayEntryActivity. A response that finds no waiting call is stored and handed out once by
 * consumePendingResult.
 */
package com.taldeza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taldeza.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.HashMap;
import java.util.Map;

import login.PayState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {

    @Before
    public void start() {
        PayState.pendingResult = null;
        // Both the static and the preferences outlive a test, so clearing them keeps one test's
        // waiting call or stored result out of the next.
        RuntimeEnvironment.getApplication().getSharedPreferences("xiyou_wechat_pay", 0).edit().clear().commit();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static Map<String, Object> order() {
        // Returns a new HashMap on each call so a test can remove a field. appid and partnerId are
        // the pair pay accepts; changing partnerId answers invalid_merchant.
        return new HashMap<>(Map.of("appid", "YOUR_WECHAT_APP_ID", "partnerId", "YOUR_WECHAT_MERCHANT_ID",
                "prepayId", "wx201410272009395522657a690389285100", "noncestr", "5K8264ILTKCH16CQ", "timestamp", "1412000000", "sign", "C380BEC2BFD727A4B6845133519F3AD6"));
    }

    private static Object pay(Map<String, Object> order) {
        return Answer.call("wechat_pay", "pay", order).single();
    }

    private static Answer payWithWeChat() throws Exception {
        WeChatHost.install();
        Answer answer = Answer.call("wechat_pay", "pay", order());
        // An empty list shows the call is waiting for WeChat rather than refused; the list itself
        // serves as the failure message.
        assertTrue(answer.answers.toString(), answer.answers.isEmpty());
        return answer;
    }

    private static PayResp response(int errCode, String errStr) {
        PayResp response = new PayResp();
        response.errCode = errCode;
        response.errStr = errStr;
        return response;
    }

    @Test
    public void paySendsTheOrderAndWeChatAnswersIt() throws Exception {
        Answer answer = payWithWeChat();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("Sign=WXPay", request.getStringExtra("_wxapi_payreq_packagevalue"));
        assertEquals("error:payment_in_progress", pay(order()));

        WXPayEntryActivity entry = WeChatHost.respond(WXPayEntryActivity.class, response(0, null));
        // The result goes to the waiting call rather than to storage, so consumePendingResult
        // afterwards answers null.
        assertEquals(Map.of("status", "success", "errCode", 0, "message", "支付已提交，正在确认结果"), answer.single());
        assertTrue(entry.isFinishing());
        assertNull(Answer.call("wechat_pay", "consumePendingResult", null).single());
    }

    @Test
    public void failuresAnswerTheirStatusAndText() throws Exception {
        // Each case is errCode, errStr, status and message. -2 is a cancel, and -4 and -5 have
        // fixed texts. For -1 a non-blank errStr is passed through, while a blank one gives the
        // generic failure text.
        Object[][] cases = {{-2, null, "cancel", "已取消支付"}, {-4, "x", "failed", "微信支付授权失败"},
                {-5, "x", "failed", "当前微信版本不支持支付"}, {-1, "签名错误", "failed", "签名错误"}, {-1, " ", "failed", "微信支付失败"}};
        for (Object[] c : cases) {
            Answer answer = payWithWeChat();
            WeChatHost.respond(WXPayEntryActivity.class, response((Integer) c[0], (String) c[1]));
            assertEquals(Map.of("status", c[2], "errCode", c[0], "message", c[3]), answer.single());
        }
    }

    @Test
    public void payRefusesAWrongMerchantThenAnIncompleteOrder() throws Exception {
        // Refusals come in order: the merchant first, with null arguments counting as a wrong
        // merchant, then each required field, then whether WeChat is installed, then its version.
        assertEquals("error:invalid_merchant", pay(null));
        assertEquals("error:invalid_merchant", pay(new HashMap<>(Map.of("appid", "YOUR_WECHAT_APP_ID", "partnerId", "other"))));
        for (String field : new String[] {"prepayId", "noncestr", "timestamp", "sign"}) {
            Map<String, Object> order = order();
            order.remove(field);
            assertEquals(field, "error:invalid_order", pay(order));
        }
        assertEquals("error:wechat_not_installed", pay(order()));
        WeChatHost.install(WeChatHost.signature(), 0x21000000);
        assertEquals("error:wechat_not_supported", pay(order()));
    }

    @Test
    public void aResultWithNobodyWaitingIsHandedOutOnce() {
        // No call is waiting, so the response is stored; the first consume returns and removes it,
        // so the second answers null.
        WeChatHost.respond(WXPayEntryActivity.class, response(-2, null));
        assertEquals(Map.of("status", "cancel", "errCode", -2, "message", "已取消支付"), Answer.call("wechat_pay", "consumePendingResult", null).single());
        assertNull(Answer.call("wechat_pay", "consumePendingResult", null).single());

        // A stored empty JSON object falls back to status failed, errCode -1 and the generic
        // failure text.
        RuntimeEnvironment.getApplication().getSharedPreferences("xiyou_wechat_pay", 0).edit().putString("pending_result", "{}").commit();
        assertEquals(Map.of("status", "failed", "errCode", -1, "message", "微信支付失败"), Answer.call("wechat_pay", "consumePendingResult", null).single());
    }
}
