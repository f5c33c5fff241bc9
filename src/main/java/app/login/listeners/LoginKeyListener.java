/*
 * Key handler for login controls that reacts only to key-down events. Variant 0 calls
 * focusCredentialField on a select or enter key when neither a hardware nor a soft keyboard is
 * showing. Variant 1 moves focus to the credential field on D-pad up and submits on select or
 * enter. Other variants reconnect on select or enter. Keys that are not handled return false, so
 * the default handling still runs.
 */
package app.login.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.brisara.player.ui.login.LoginActivity;
import com.brisara.player.ui.login.TvCredentialEditText;

import form.LoginFormBinding;
import kotlin.jvm.internal.Intrinsics;

public final class LoginKeyListener implements View.OnKeyListener {

    public final int variant;

    public final LoginActivity activity;

    public LoginKeyListener(LoginActivity loginActivity, int variant) {
        this.variant = variant;
        this.activity = loginActivity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean handled;
        switch (this.variant) {
            case 0: {
                LoginActivity loginActivity = this.activity;
                handled = true;
                // Consumed only when all of these hold: key down, one of DPAD_CENTER, ENTER or
                // NUMPAD_ENTER, no hardware keyboard, and imeVisible false. For example, ENTER
                // while the soft keyboard is up returns false and passes on to the view.
                if (!(keyEvent.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) && !loginActivity.isHardKeyboardAttached() && !loginActivity.imeVisible)) {
                    handled = false;
                } else {
                    loginActivity.focusCredentialField();
                }
                return handled;
            }
            case 1: {
                LoginActivity loginActivity = this.activity;
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Returning true on D-pad up keeps the default focus search from running, so
                    // focus lands on the credential field.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        LoginFormBinding loginFormBinding = loginActivity.form;
                        if (loginFormBinding != null) {
                            ((TvCredentialEditText) loginFormBinding.credentialInput).requestFocus();
                            return true;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("form");
                        throw null;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                        loginActivity.submitCredential();
                        return true;
                    }
                }
                // Key-up events and any other keys fall through unconsumed.
                return false;
            }
            default: {
                LoginActivity loginActivity = this.activity;
                handled = true;
                // Unlike variant 0, there is no keyboard check here.
                if (!(keyEvent.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER))) {
                    handled = false;
                } else {
                    loginActivity.reconnect();
                }
                return handled;
            }
        }
    }
}
