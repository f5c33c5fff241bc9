package app.login.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.brisara.player.ui.login.LoginActivity;

import login.LoginFailed;
import login.LoginIdle;

/**
 * Editing the credential after a failure clears the shown error.
 */
public final class CredentialTextWatcher implements TextWatcher {

    public final LoginActivity activity;

    public CredentialTextWatcher(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    /**
     * Required by TextWatcher; only afterTextChanged acts.
     */
    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Only a failed state is reset to idle. Typing while idle or during an attempt leaves the
        // state as it is.
        if (this.activity.getViewModel().getState().getValue() instanceof LoginFailed) {
            this.activity.getViewModel().getState().setValue(LoginIdle.INSTANCE);
        }
    }
}
