package app.login.listeners;

import android.view.View;

import com.brisara.player.ui.login.LoginActivity;

import c0.c_2;
import g1.e0_2;
import g1.r0_2;
import g1.x0_2;
import j0.b1_2;
import kotlin.jvm.internal.Intrinsics;
import n1.a1_2;

// Serves both as the login screen's insets listener and as two player listener events, picked by variant.
public final class WindowInsetsListener implements j0.n_2, j1.m_2 {

    public final int variant;

    public final Object target;

    public final int value;

    @Override
    public void a(Object obj) {
        // Variant 1 forwards only the stored value to the listener's c; any other variant passes
        // the stored item together with the value to A.
        switch (this.variant) {
            case 1: {
                a1_2 source = (a1_2) this.target;
                r0_2 listener = (r0_2) obj;
                x0_2 state = source.a;
                listener.c(this.value);
                return;
            }
            default: {
                e0_2 item = (e0_2) this.target;
                ((r0_2) obj).A(item, this.value);
                return;
            }
        }
    }

    public WindowInsetsListener(int value, int variant, Object target) {
        this.variant = variant;
        this.target = target;
        this.value = value;
    }

    @Override
    public b1_2 c(View view, b1_2 windowInsets) {
        Intrinsics.checkNotNullParameter(view, "view");
        LoginActivity loginActivity = (LoginActivity) this.target;
        int flag = LoginActivity.DEFAULT_FLAG;
        c_2 insets = windowInsets.a.f(8);
        Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");
        int bottom = insets.d;
        // Any positive bottom inset counts as the keyboard being shown. Key handling reads this
        // flag.
        loginActivity.imeVisible = bottom > 0;
        int padding = this.value + bottom;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), padding);
        // The animation is posted so it runs after the new padding has been laid out.
        if (bottom > 0) {
            view.post(new LoginAnimationRunnable(loginActivity, 1));
        }
        return windowInsets;
    }
}
