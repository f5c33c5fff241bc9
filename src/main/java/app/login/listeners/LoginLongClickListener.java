/*
 * Long-press handler that pastes from the clipboard through the activity and returns its boolean
 * as whether the long click was consumed.
 */
package app.login.listeners;

import android.view.View;

import com.brisara.player.ui.login.LoginActivity;

public final class LoginLongClickListener implements View.OnLongClickListener {

    public final LoginActivity activity;

    public LoginLongClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        return this.activity.pasteFromClipboard();
    }
}
