/*
 * Robolectric tests of one-click login over the login channel, driven through the Getui stub. Each
 * test clears the SDK singleton and the static LoginCallbackHolder state, fakes a ready SIM with
 * operator code 46000, and then launches MainActivity so the channel handlers exist. Pre-login
 * callbacks are posted to the main looper, so the tests idle it before reading answers. A
 * oneClickLogin call answers nothing at first and starts GetuiAuthActivity. The tests build that
 * screen from the started intent, find its views by text and click them to get the token or an
 * error code.
 */
package com.taldeza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.plugin.WebViewActivity;

import com.g.gysdk.GYManager;
import com.taldeza.app.getui.GetuiAuthActivity;

import java.lang.reflect.Field;
import java.util.Map;

import login.LoginCallbackHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class OneClickLoginTest {
    private MainActivity main;
    private ShadowTelephonyManager telephony;

    @Before
    public void start() throws Exception {
        // GYManager holds a static instance with its pre-login result, so without this step
        // preview and login could see a pre-login from an earlier test that this test never made.
        freshSdk();
        // These statics outlive a test as well, so each test resets them before the activity
        // starts.
        LoginCallbackHolder.preLoginInProgress = false;
        LoginCallbackHolder.pendingResult = null;
        telephony = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        // With slot 0 ready the stub counts one SIM, so pre-login succeeds and isOneClickAvailable
        // answers true.
        telephony.setSimState(0, TelephonyManager.SIM_STATE_READY);
        telephony.setSimOperator("46000");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The SDK keeps its pre-login for the process: each test starts without one. */
    private static void freshSdk() throws Exception {
        Field instance = GYManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static Answer preLogin() {
        Answer answer = Answer.call("login", "preOneClickLogin", null);
        // The stub posts its pre-login work to the main looper, so the answer stays empty until
        // idle() runs it.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private GetuiAuthActivity openScreen(Answer login) {
        assertTrue(login.answers.isEmpty());
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GetuiAuthActivity.class, started).setup().get();
    }

    /**
     * Looks only at the direct children of root and matches the text exactly; the TextView cast
     * holds because Button and CheckBox both extend it.
     */
    private static <T extends View> T find(ViewGroup root, Class<T> type, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (type.isInstance(child) && ((TextView) child).getText().toString().equals(text)) {
                return type.cast(child);
            }
        }
        throw new AssertionError("no " + text);
    }

    private static ViewGroup root(GetuiAuthActivity screen) {
        return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void isOneClickAvailableFollowsTheSim() {
        assertEquals(true, Answer.call("login", "isOneClickAvailable", null).single());
        // With slot 0 absent the stub counts no ready SIM, so availability turns false.
        telephony.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(false, Answer.call("login", "isOneClickAvailable", null).single());
    }

    @Test
    public void preLoginRefusesAnOverlapAndAnswersTrue() {
        Answer first = Answer.call("login", "preOneClickLogin", null);
        // The first pre-login is still posted and has not run, so the overlapping call is refused
        // at once; after idle() the first answers true and a later one can run.
        assertEquals("error:pre_login_in_progress", Answer.call("login", "preOneClickLogin", null).single());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, first.single());
        assertEquals(true, preLogin().single());
    }

    @Test
    public void failedPreLoginLetsALaterOneRun() {
        telephony.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        // With no SIM the stub's pre-login fails, and oneClickLogin then answers pre_login_failed
        // without opening the screen; the last preLogin shows that a failure leaves nothing marked
        // as running.
        assertEquals("error:pre_login_failed", preLogin().single());
        assertEquals("error:pre_login_failed", Answer.call("login", "oneClickLogin", null).single());
        telephony.setSimState(0, TelephonyManager.SIM_STATE_READY);
        assertEquals(true, preLogin().single());
    }

    @Test
    public void loginAnswersTheTokenOnceWithThePrivacyBoxChecked() {
        preLogin();
        Answer login = Answer.call("login", "oneClickLogin", null);
        GetuiAuthActivity screen = openScreen(login);
        assertEquals("error:login_in_progress", Answer.call("login", "oneClickLogin", null).single());

        Button loginButton = find(root(screen), Button.class, "本机号码一键登录");
        // With the box unchecked the stub returns before making any token, so the only effect is a
        // toast asking the user to accept the service agreement.
        loginButton.performClick();
        assertTrue(login.answers.isEmpty());
        assertEquals("请先阅读并同意服务协议", ShadowToast.getTextOfLatestToast());

        find(root(screen), CheckBox.class, "我已阅读并同意").setChecked(true);
        loginButton.performClick();
        // Pressing back after the token must not add an answer, because single() would fail on a
        // second one; the pending result is also cleared.
        screen.onBackPressed();
        String token = (String) ((Map) login.single()).get("token");
        assertTrue(token.length() > 0);
        assertTrue(screen.isFinishing());
        assertNull(LoginCallbackHolder.pendingResult);
    }

    @Test
    public void backAndOtherNumberEndTheScreenWithTheirCodes() {
        preLogin();
        Answer login = Answer.call("login", "oneClickLogin", null);
        // Child 0 of the layout is the control that cancels; clicking it answers cancelled.
        root(openScreen(login)).getChildAt(0).performClick();
        assertEquals("error:cancelled", login.single());

        login = Answer.call("login", "oneClickLogin", null);
        GetuiAuthActivity screen = openScreen(login);
        find(root(screen), Button.class, "其他手机号登录").performClick();
        assertEquals("error:use_sms_login", login.single());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void previewNamesTheOperatorAfterAPreLogin() throws Exception {
        assertEquals(Map.of(), Answer.call("login", "oneClickLoginPreview", null).single());
        String[][] operators = {
                {"46000", "中国移动", "中国移动认证服务条款"},
                {"46001", "中国联通", "中国联通认证服务协议"},
                {"46011", "中国电信", "天翼账号服务与隐私协议"},
                {"310260", "运营商", "运营商服务协议"},
        };
        for (String[] operator : operators) {
            // A fresh SDK makes each pre-login read the new operator code. 310260 is outside the
            // stub's table, so its result has null names and the app answers generic texts. The
            // number stays a fixed placeholder text.
            freshSdk();
            telephony.setSimOperator(operator[0]);
            preLogin();
            Map preview = (Map) Answer.call("login", "oneClickLoginPreview", null).single();
            assertEquals(operator[0], operator[1], preview.get("operatorName"));
            assertEquals(operator[2], preview.get("privacyName"));
            assertEquals("本机号码", preview.get("number"));
        }
    }

    @Test
    public void privacyLinkOpensTheInAppWebViewAndNewWindowsLoadInIt() {
        preLogin();
        GetuiAuthActivity screen = openScreen(Answer.call("login", "oneClickLogin", null));
        // The privacy text is the last child of the layout; its first link covers the bracketed
        // name of the 46000 operator's terms.
        TextView privacy = (TextView) root(screen).getChildAt(root(screen).getChildCount() - 1);
        Spanned text = (Spanned) privacy.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《中国移动认证服务条款》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(privacy);

        Intent started = shadowOf(screen).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        ShadowWebView shadow = shadowOf(page.webView);
        assertEquals("https://wap.cmpassport.com/resources/html/contract.html", shadow.getLastLoadedUrl());

        // Calls onCreateWindow the way a page opening a new window would; true means the app
        // handed back a WebView through the transport.
        WebView.WebViewTransport transport = page.webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadow.getWebChromeClient().onCreateWindow(page.webView, false, true, message));
        WebView window = transport.getWebView();
        // The new window's client takes the link over and loads it in the main WebView, whose last
        // loaded URL then changes.
        assertTrue(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse("https://example.com/terms"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        }));
        assertEquals("https://example.com/terms", shadow.getLastLoadedUrl());
    }
}
