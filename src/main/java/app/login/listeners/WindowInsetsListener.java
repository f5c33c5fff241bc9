/*
 * Insets listener that pads the bottom of the view by the soft keyboard height plus a base padding
 * and records on the activity whether the keyboard is showing. While the keyboard is showing, it
 * posts LoginAnimationRunnable variant 1 to bring the login button into view. It returns the
 * insets unchanged, so they keep being dispatched.
 */
package app.login.listeners;

import android.view.View;

import com.brisara.player.ui.login.LoginActivity;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import kotlin.jvm.internal.Intrinsics;

// The login screen's insets listener: value is the form container's own bottom padding.
public final class WindowInsetsListener implements OnApplyWindowInsetsListener {

    public final int variant;

    public final Object target;

    public final int value;

    public WindowInsetsListener(int value, int variant, Object target) {
        this.variant = variant;
        this.target = target;
        this.value = value;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Intrinsics.checkNotNullParameter(view, "view");
        // target is cast to LoginActivity whatever the variant.
        LoginActivity loginActivity = (LoginActivity) this.target;
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
        Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");
        int bottom = insets.bottom;
        loginActivity.imeVisible = bottom > 0;
        // Base padding plus IME height: 32 + 600 gives 632. With the keyboard hidden the IME inset
        // is 0, so padding falls back to the base value.
        int padding = this.value + bottom;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), padding);
        if (bottom > 0) {
            view.post(new LoginAnimationRunnable(loginActivity, 1));
        }
        return windowInsets;
    }
}
