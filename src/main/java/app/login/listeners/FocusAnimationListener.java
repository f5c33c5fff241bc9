/*
 * Focus-change handler for login screen controls that scales the focused view up with a 160 ms
 * animation and lifts it with elevation and translationZ, then resets both when focus leaves. The
 * variant given at construction sets the size of the effect and what happens to the keyboard.
 * Variant 0 serves the credential field: it shows the field's cursor, then hides the soft keyboard
 * if a hardware keyboard is attached and otherwise calls focusCredentialField. Other variants only
 * hide the keyboard on focus gain.
 */
package app.login.listeners;

import android.view.View;

import com.brisara.player.ui.login.LoginActivity;
import com.brisara.player.ui.login.TvCredentialEditText;

import form.LoginFormBinding;
import kotlin.jvm.internal.Intrinsics;


public final class FocusAnimationListener implements View.OnFocusChangeListener {

    /**
     * Selects the branch in onFocusChange: 0 for the credential field, while 1 and any other value
     * give the plain control effect.
     */
    public final int variant;

    public final LoginActivity activity;

    public FocusAnimationListener(LoginActivity loginActivity, int variant) {
        this.variant = variant;
        this.activity = loginActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int variant = this.variant;
        // Starting at zero means an unfocused view in variants 0 and 1 drops back to translationZ
        // 0.
        float translationZ = 0.0f;
        LoginActivity loginActivity = this.activity;
        switch (variant) {
            case 0: {
                float scale;
                float elevation;
                Intrinsics.checkNotNull(view);
                if (hasFocus) {
                    scale = 1.02f;
                } else {
                    scale = 1.0f;
                }
                if (hasFocus) {
                    // Elevation is 6 dp converted with the display density, so a density of 2.0
                    // gives 12 px, and translationZ below becomes half of that, 6 px.
                    elevation = view.getResources().getDisplayMetrics().density * 6.0f;
                } else {
                    elevation = 0.0f;
                }
                view.animate().scaleX(scale).scaleY(scale).setDuration(160L).start();
                view.setElevation(elevation);
                if (hasFocus) {
                    translationZ = elevation / 2.0f;
                }
                view.setTranslationZ(translationZ);
                if (hasFocus) {
                    LoginFormBinding loginFormBinding = loginActivity.form;
                    if (loginFormBinding != null) {
                        ((TvCredentialEditText) loginFormBinding.credentialInput).showCursor();
                        // With a hardware keyboard the soft keyboard is hidden; otherwise
                        // focusCredentialField is called.
                        if (loginActivity.isHardKeyboardAttached()) {
                            loginActivity.hideKeyboard();
                            return;
                        } else {
                            loginActivity.focusCredentialField();
                            return;
                        }
                    } else {
                        // Reached when form has not been assigned; the Kotlin runtime call throws,
                        // so the throw null after it never runs.
                        Intrinsics.throwUninitializedPropertyAccessException("form");
                        throw null;
                    }
                } else {
                    // Losing focus hides the caret that showCursor made visible.
                    LoginFormBinding loginFormBinding = loginActivity.form;
                    if (loginFormBinding != null) {
                        ((TvCredentialEditText) loginFormBinding.credentialInput).setCursorVisible(false);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("form");
                        throw null;
                    }
                }
            }
            // Variant 1 uses a 4 percent scale and an 8 dp lift. translationZ holds the elevation
            // first and is then halved, so a density of 1.5 gives elevation 12 px and translationZ
            // 6 px.
            case 1: {
                float scale;
                Intrinsics.checkNotNull(view);
                if (hasFocus) {
                    scale = 1.04f;
                } else {
                    scale = 1.0f;
                }
                if (hasFocus) {
                    translationZ = view.getResources().getDisplayMetrics().density * 8.0f;
                }
                view.animate().scaleX(scale).scaleY(scale).setDuration(160L).start();
                view.setElevation(translationZ);
                if (hasFocus) {
                    translationZ /= 2.0f;
                }
                view.setTranslationZ(translationZ);
                if (hasFocus) {
                    loginActivity.hideKeyboard();
                    return;
                }
                return;
            }
            // Gives the same numbers as variant 1 through local expressions; any variant other
            // than 0 and 1 lands here.
            default: {
                float scale;
                Intrinsics.checkNotNull(view);
                if (hasFocus) {
                    scale = 1.04f;
                } else {
                    scale = 1.0f;
                }
                float elevation = hasFocus ? view.getResources().getDisplayMetrics().density * 8.0f : 0.0f;
                view.animate().scaleX(scale).scaleY(scale).setDuration(160L).start();
                view.setElevation(elevation);
                view.setTranslationZ(hasFocus ? elevation / 2.0f : 0.0f);
                if (hasFocus) {
                    loginActivity.hideKeyboard();
                    return;
                }
                return;
            }
        }
    }
}
