package compat;

import android.graphics.drawable.Icon;
import android.icu.text.DecimalFormatSymbols;
import android.text.PrecomputedText;
import android.view.DisplayCutout;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Static pass-throughs to platform methods added in API 28, so callers must check the device API
 * level before using them.
 */
public abstract class PlatformApi {
    public static boolean shouldShowMenuShortcutsWhenKeyboardPresent(ViewConfiguration p) {
        return p.shouldShowMenuShortcutsWhenKeyboardPresent();
    }

    public static void setFirstBaselineToTopHeight(TextView p, int i) {
        p.setFirstBaselineToTopHeight(i);
    }

    public static String[] getDigitStrings(DecimalFormatSymbols p) {
        return p.getDigitStrings();
    }

    public static PrecomputedText.Params getTextMetricsParams(TextView p) {
        return p.getTextMetricsParams();
    }

    public static int getScaledHoverSlop(ViewConfiguration p) {
        return p.getScaledHoverSlop();
    }

    public static int getSafeInsetTop(DisplayCutout p) {
        return p.getSafeInsetTop();
    }

    public static int getSafeInsetLeft(DisplayCutout p) {
        return p.getSafeInsetLeft();
    }

    public static int getSafeInsetBottom(DisplayCutout p) {
        return p.getSafeInsetBottom();
    }

    public static int getSafeInsetRight(DisplayCutout p) {
        return p.getSafeInsetRight();
    }

    /**
     * The argument must be an Icon, or the cast throws, and must be a resource-backed icon for
     * getResId to return an id.
     */
    public static int getResId2(Object i) {
        return ((Icon) i).getResId();
    }
}
