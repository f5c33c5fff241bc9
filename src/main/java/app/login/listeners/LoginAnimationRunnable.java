package app.login.listeners;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brisara.player.ui.login.LoginActivity;

import form.LoginFormBinding;
import kotlin.jvm.internal.Intrinsics;
import m.e3_2;

/**
 * Variant 0 runs the delayed leave, 1 re-posts the layout step after the keyboard opens and any
 * other variant plays the entrance animation.
 */
public final class LoginAnimationRunnable implements Runnable {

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
                // The flag is cleared first so a new leave can be scheduled, even when this run
                // does nothing.
                loginActivity.leaveScheduled = false;
                // Continues only when m6.l_2.a_3 is set and the activity is still alive. This
                // stops work after finish or destroy.
                if (m6.l_2.a_3 && !loginActivity.isFinishing() && !loginActivity.isDestroyed()) {
                    Context applicationContext = loginActivity.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    android.support.v4.media.session.a_2.y(applicationContext);
                    return;
                }
                return;
            case 1:
                int flag = LoginActivity.DEFAULT_FLAG;
                View formContainer = loginActivity.getFormContainer();
                LoginFormBinding buttonForm = loginActivity.form;
                if (buttonForm != null) {
                    ((Button) buttonForm.submitButton).post(new a2.n_2(loginActivity, 4, formContainer));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("form");
                    throw null;
                }
            default:
                LoginFormBinding focusForm = loginActivity.form;
                if (focusForm != null) {
                    ((Button) focusForm.submitButton).requestFocus();
                    e3_2 rootBinding = loginActivity.binding;
                    if (rootBinding != null) {
                        ((ConstraintLayout) rootBinding.d).setAlpha(0.0f);
                        e3_2 offsetBinding = loginActivity.binding;
                        if (offsetBinding != null) {
                            ((ConstraintLayout) offsetBinding.d).setTranslationY(24.0f);
                            e3_2 animateBinding = loginActivity.binding;
                            if (animateBinding != null) {
                                ((ConstraintLayout) animateBinding.d).animate().alpha(1.0f).translationY(0.0f).setDuration(420L).start();
                                e3_2 cardBinding = loginActivity.binding;
                                if (cardBinding != null) {
                                    View card = cardBinding.b;
                                    // Only visible views are animated, so a hidden card or title
                                    // is not made visible here.
                                    if (card.getVisibility() == 0) {
                                        card.setAlpha(0.0f);
                                        card.setTranslationX(-20.0f);
                                        card.animate().alpha(1.0f).translationX(0.0f).setDuration(420L).start();
                                    }
                                    e3_2 titleBinding = loginActivity.binding;
                                    if (titleBinding != null) {
                                        TextView textView = (TextView) titleBinding.e;
                                        if (textView.getVisibility() == 0) {
                                            textView.setAlpha(0.0f);
                                            // The title fades in 180 ms after the content starts,
                                            // so it finishes last.
                                            textView.animate().alpha(1.0f).setStartDelay(180L).setDuration(360L).start();
                                            return;
                                        }
                                        return;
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
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("form");
                throw null;
        }
    }
}
