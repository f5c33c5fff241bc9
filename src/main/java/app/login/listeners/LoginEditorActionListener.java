package app.login.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.brisara.player.ui.login.LoginActivity;

/**
 * Only IME actions 2 and 6 submit. Anything else is passed on to the default handling.
 */
public final class LoginEditorActionListener implements TextView.OnEditorActionListener {

    public final LoginActivity activity;

    public LoginEditorActionListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId != 2 && actionId != 6) {
            return false;
        }
        this.activity.submitCredential();
        return true;
    }
}
