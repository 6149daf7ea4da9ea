package com.taldeza.app;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: launches MainActivity under Robolectric, then plays the Dart side, sending
 * calls on both channels and printing each answer. Run it with -Dtest=DartSideExample.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSideExample {

    @Test
    public void run() {
        Robolectric.buildActivity(MainActivity.class).setup();
        send("login", "isOneClickAvailable", null);
        send("login", "oneClickLoginPreview", null);
        send("login", "isWeChatInstalled", null);
        send("login", "signInWithWeChat", null);
        send("login", "resetWeChatAuth", null);
        send("login", "logout", null);
        send("wechat_pay", "pay", Map.of("appid", "YOUR_WECHAT_APP_ID", "partnerId", "YOUR_WECHAT_MERCHANT_ID"));
        send("wechat_pay", "pay", Map.of("appid", "other"));
        send("wechat_pay", "consumePendingResult", null);
        send("wechat_pay", "refund", null);
    }

    private static void send(String channel, String method, Object arguments) {
        System.out.println(channel + " " + method + " -> " + Answer.call(channel, method, arguments).answers);
    }
}
