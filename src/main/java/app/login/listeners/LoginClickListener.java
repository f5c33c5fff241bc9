/*
 * Click handler for login screen buttons whose variant picks the action. Variant 0 submits the
 * credential and 1 reconnects. Any other value moves focus into the credential field and shows its
 * cursor, then hides the soft keyboard when a hardware keyboard is attached or otherwise calls
 * focusCredentialField.
 */
package app.login.listeners;

import android.view.View;

import com.brisara.player.ui.login.LoginActivity;
import com.brisara.player.ui.login.TvCredentialEditText;

import form.LoginFormBinding;
import kotlin.jvm.internal.Intrinsics;

public final class LoginClickListener implements View.OnClickListener {

    public final int variant;

    public final LoginActivity activity;

    public LoginClickListener(LoginActivity loginActivity, int variant) {
        this.variant = variant;
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        int variant = this.variant;
        LoginActivity loginActivity = this.activity;
        switch (variant) {
            case 0: {
                loginActivity.submitCredential();
                return;
            }
            case 1: {
                loginActivity.reconnect();
                return;
            }
            default:
                // Same order as FocusAnimationListener variant 0 on focus gain: focus, then
                // cursor, then the hardware keyboard check.
                LoginFormBinding focusForm = loginActivity.form;
                if (focusForm != null) {
                    ((TvCredentialEditText) focusForm.credentialInput).requestFocus();
                    LoginFormBinding cursorForm = loginActivity.form;
                    if (cursorForm != null) {
                        ((TvCredentialEditText) cursorForm.credentialInput).showCursor();
                        if (loginActivity.isHardKeyboardAttached()) {
                            loginActivity.hideKeyboard();
                            return;
                        } else {
                            loginActivity.focusCredentialField();
                            return;
                        }
                    } else {
                        // Each read of form is checked separately and throws when it has not been
                        // assigned.
                        Intrinsics.throwUninitializedPropertyAccessException("form");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("form");
                    throw null;
                }
        }
    }
}
