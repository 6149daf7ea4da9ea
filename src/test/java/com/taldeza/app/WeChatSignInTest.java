/*
 * Robolectric tests of WeChat sign-in over the login channel. Each test resets WeChatAuthState and
 * launches MainActivity. signIn installs the fake WeChat and sends signInWithWeChat, which answers
 * nothing until WeChatHost.respond delivers a SendAuth.Resp to WXEntryActivity. A response counts
 * only when its state matches WeChatAuthState.authState, and a call left waiting answers timeout
 * after two minutes of main-looper time.
 */
package com.taldeza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.taldeza.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;
import java.util.Map;

import login.WeChatAuthState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeChatSignInTest {

    @Before
    public void start() {
        // The auth state is static, so it is reset before each test to drop an earlier test's
        // waiting sign-in.
        WeChatAuthState.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Starts a sign-in with WeChat installed; returns the waiting call. */
    private static Answer signIn() throws Exception {
        WeChatHost.install();
        Answer answer = Answer.call("login", "signInWithWeChat", null);
        assertTrue(answer.answers.toString(), answer.answers.isEmpty());
        return answer;
    }

    private static SendAuth.Resp response(int errCode, String code) {
        SendAuth.Resp response = new SendAuth.Resp();
        response.errCode = errCode;
        response.code = code;
        // Copies the state saved for the current request, so the response is accepted unless a
        // test overrides it.
        response.state = WeChatAuthState.authState;
        return response;
    }

    @Test
    public void isWeChatInstalledChecksTheSignature() throws Exception {
        assertEquals(false, Answer.call("login", "isWeChatInstalled", null).single());
        // A wrong certificate still counts as not installed.
        WeChatHost.install("3082", Build.SDK_INT);
        assertEquals(false, Answer.call("login", "isWeChatInstalled", null).single());
        WeChatHost.install();
        assertEquals(true, Answer.call("login", "isWeChatInstalled", null).single());
    }

    @Test
    public void signInSendsTheRequestAndWeChatAnswersTheCode() throws Exception {
        assertEquals("error:wechat_not_installed", Answer.call("login", "signInWithWeChat", null).single());
        Answer answer = signIn();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("error:auth_in_progress", Answer.call("login", "signInWithWeChat", null).single());

        // The code is trimmed, so " abc " answers abc.
        WXEntryActivity entry = WeChatHost.respond(WXEntryActivity.class, response(0, " abc "));
        assertEquals(Map.of("code", "abc"), answer.single());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void responsesOtherThanACodeAnswerTheirErrors() throws Exception {
        // Each case is errCode, code, errStr and the expected answer. -2 answers cancelled
        // whatever the code, 0 with a blank code answers empty_code, and other errors answer
        // auth_failed with or without errStr.
        Object[][] cases = {{-2, "x", null, "error:cancelled"}, {0, "  ", null, "error:empty_code"},
                {-4, null, "denied", "error:auth_failed"}, {-1, null, null, "error:auth_failed"}};
        for (Object[] c : cases) {
            Answer answer = signIn();
            SendAuth.Resp response = response((Integer) c[0], (String) c[1]);
            response.errStr = (String) c[2];
            WeChatHost.respond(WXEntryActivity.class, response);
            assertEquals(c[3], answer.single());
        }
    }

    @Test
    public void aResponseForAnotherStateIsIgnored() throws Exception {
        Answer answer = signIn();
        SendAuth.Resp response = response(0, "abc");
        response.state = "another";
        // The entry activity still finishes, but the mismatched state gives the waiting call no
        // answer.
        assertTrue(WeChatHost.respond(WXEntryActivity.class, response).isFinishing());
        assertTrue(answer.answers.isEmpty());
    }

    @Test
    public void noResponseInTwoMinutesTimesOut() throws Exception {
        Answer answer = signIn();
        // After 119 seconds the call is still waiting; one more second reaches the two-minute
        // limit and answers timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertTrue(answer.answers.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("error:timeout", answer.single());
    }

    @Test
    public void resetDropsTheWaitingSignIn() throws Exception {
        Answer first = signIn();
        // Reset answers null and leaves the first call unanswered even after three minutes. It
        // also lets a new sign-in start instead of answering auth_in_progress, and only the new
        // call times out.
        assertEquals(null, Answer.call("login", "resetWeChatAuth", null).single());
        Answer second = signIn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(first.answers.isEmpty());
        assertEquals("error:timeout", second.single());
    }
}
