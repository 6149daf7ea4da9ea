package login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.taldeza.app.getui.GetuiAuthActivity;

/**
 * Runs on the login button's click, before the SDK logs in; asks the user to agree first while
 * the privacy box is unchecked.
 */
public final class LoginClickListener implements View.OnClickListener {
    public final CheckBox checkBox;
    public final GetuiAuthActivity activity;

    public LoginClickListener(CheckBox checkBox, GetuiAuthActivity activity) {
        this.checkBox = checkBox;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!this.checkBox.isChecked()) {
            Toast.makeText(this.activity, "请先阅读并同意服务协议", Toast.LENGTH_SHORT).show();
        }
    }
}
