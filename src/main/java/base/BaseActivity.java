package base;

import android.app.Activity;
import android.os.Bundle;

import app.plugin.WeChatPayHandler;

import channel.MethodChannel;

import com.taldeza.app.MainActivity;

import login.LoginMethodHandler;

/**
 * The app's start: registers the login and WeChat pay channels that the Dart side calls.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MethodChannel("com.taldeza.app/login").setMethodCallHandler(new LoginMethodHandler((MainActivity) this, this.getApplicationContext()));
        new MethodChannel("com.taldeza.app/wechat_pay").setMethodCallHandler(new WeChatPayHandler(this.getApplicationContext()));
    }
}
