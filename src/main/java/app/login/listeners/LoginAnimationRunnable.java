/*
 * Runnable posted for the login screen whose variant picks one of three jobs. Variant 0 clears the
 * activity's leaveScheduled flag and, if RelaunchFlags.bootReceived is set and the activity is
 * still alive, brings the app to the front. Variant 1, posted by WindowInsetsListener while the
 * keyboard is up, asks for the login button's rectangle to be shown on screen. Any other value
 * runs the entrance animation: it focuses the submit button and then fades and slides the content,
 * brand card and title into place. Variants other than 0 read the activity's form and binding and
 * throw if those have not been assigned.
 */
package app.login.listeners;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brisara.player.ui.login.LoginActivity;

import app.launch.RelaunchFlags;

import form.LoginFormBinding;
import kotlin.jvm.internal.Intrinsics;
import com.brisara.player.databinding.ActivityLoginBinding;

public final class LoginAnimationRunnable implements Runnable {

    /**
     * Fixed at construction; any value other than 0 or 1 selects the entrance animation.
     */
    public final int variant;

    public final LoginActivity activity;

    public LoginAnimationRunnable(LoginActivity loginActivity, int variant) {
        this.variant = variant;
        this.activity = loginActivity;
    }

    @Override
    public final void run() {
        int variant = this.variant;
        LoginActivity loginActivity = this.activity;
        switch (variant) {
            case 0:
                // Cleared before the checks, so the flag is reset whether or not the app is
                // brought forward.
                loginActivity.leaveScheduled = false;
                // Continues only when the device booted into the app and the activity is still
                // alive. This stops work after finish or destroy.
                if (RelaunchFlags.bootReceived && !loginActivity.isFinishing() && !loginActivity.isDestroyed()) {
                    Context applicationContext = loginActivity.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    android.support.v4.media.session.RelaunchHelper.bringToFront(applicationContext);
                    return;
                }
                return;
            case 1:
                View formContainer = loginActivity.getFormContainer();
                LoginFormBinding buttonForm = loginActivity.form;
                if (buttonForm != null) {
                    Button button = (Button) buttonForm.loginButton;
                    // Once laid out, the button asks the form container to scroll it above the keyboard.
                    button.post(() -> button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight())));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("form");
                    throw null;
                }
            default:
                LoginFormBinding focusForm = loginActivity.form;
                if (focusForm != null) {
                    ((Button) focusForm.submitButton).requestFocus();
                    // Start state for the entrance: content fully transparent and 24 px lower,
                    // then animated back to alpha 1 and offset 0 over 420 ms.
                    ActivityLoginBinding rootBinding = loginActivity.binding;
                    if (rootBinding != null) {
                        ((ConstraintLayout) rootBinding.content).setAlpha(0.0f);
                        ActivityLoginBinding offsetBinding = loginActivity.binding;
                        if (offsetBinding != null) {
                            ((ConstraintLayout) offsetBinding.content).setTranslationY(24.0f);
                            ActivityLoginBinding animateBinding = loginActivity.binding;
                            if (animateBinding != null) {
                                ((ConstraintLayout) animateBinding.content).animate().alpha(1.0f).translationY(0.0f).setDuration(420L).start();
                                ActivityLoginBinding cardBinding = loginActivity.binding;
                                if (cardBinding != null) {
                                    View card = cardBinding.brandCard;
                                    // Only a visible brand card is animated; it starts 20 px to
                                    // the left and slides in over the same 420 ms as the content.
                                    if (card.getVisibility() == View.VISIBLE) {
                                        card.setAlpha(0.0f);
                                        card.setTranslationX(-20.0f);
                                        card.animate().alpha(1.0f).translationX(0.0f).setDuration(420L).start();
                                    }
                                    ActivityLoginBinding titleBinding = loginActivity.binding;
                                    if (titleBinding != null) {
                                        TextView title = (TextView) titleBinding.title;
                                        // The title fades in last: a 180 ms start delay plus a 360
                                        // ms duration ends at 540 ms, after the 420 ms content
                                        // animation.
                                        if (title.getVisibility() == View.VISIBLE) {
                                            title.setAlpha(0.0f);
                                            title.animate().alpha(1.0f).setStartDelay(180L).setDuration(360L).start();
                                            return;
                                        }
                                        return;
                                    }
                                    // Each binding read ends in this throw when binding is not
                                    // assigned; throw null is unreachable because the call before
                                    // it throws.
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Reached when form is unassigned, before any view has been touched.
                Intrinsics.throwUninitializedPropertyAccessException("form");
                throw null;
        }
    }
}
