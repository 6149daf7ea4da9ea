/*
 * Fakes WeChat for Robolectric tests. install puts WeChat's package into the shadow PackageManager
 * with a chosen certificate and Open SDK version. respond sends a BaseResp to one of the app's
 * entry activities through the Open SDK's MMessageActV2 and then runs that activity. Tests call
 * install first, send the pay or sign-in call, and call respond last.
 */
package com.taldeza.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Plays the WeChat app: installed with the Open SDK's own certificate, answering as WeChat does. */
public final class WeChatHost {

    public static void install(String signature, int openSdkVersion) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[] {new Signature(signature)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        // WeChatPayTest passes a version here that pay answers with wechat_not_supported.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", openSdkVersion);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        // Installing again replaces the package, which is how WeChatSignInTest swaps a wrong
        // certificate for the right one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The certificate that the Open SDK expects of WeChat. */
    public static String signature() throws Exception {
        // Reads the SDK's private constant by reflection, so the fake is signed with exactly the
        // certificate the SDK checks.
        Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        return (String) field.get(null);
    }

    public static void install() throws Exception {
        install(signature(), Build.SDK_INT);
    }

    /** Sends WeChat's response to the app's entry activity, as WeChat does, and runs that activity. */
    public static <T extends Activity> T respond(Class<T> entry, BaseResp response) {
        Application app = RuntimeEnvironment.getApplication();
        // Clears earlier starts, such as the app's request to WeChat, so the next started activity
        // is the one this send produces.
        shadowOf(app).clearNextStartedActivities();
        Bundle bundle = new Bundle();
        response.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // The wrapper reports WeChat's package name, so the message goes out as sent by WeChat.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup runs the activity's lifecycle on that intent, so the response is handled before
        // this returns.
        return Robolectric.buildActivity(entry, intent).setup().get();
    }
}
