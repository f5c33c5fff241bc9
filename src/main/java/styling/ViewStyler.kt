package styling

import android.graphics.Typeface
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

/**
 * Window, title and focus styling of the setup screen (TV remote focus grows the focused view).
 */
object ViewStyler {
    private const val FOCUS_ANIMATION_MS = 150L

    /** Full screen, screen kept on while the setup is shown. */
    @JvmStatic
    fun applyWindowStyle(window: Window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /** Bold title text. */
    @JvmStatic
    fun applyTextStyle(textView: TextView) {
        textView.setTypeface(textView.typeface, Typeface.BOLD)
    }

    /** Buttons: slightly larger while focused. */
    @JvmStatic
    fun animateViewFocus(view: View, hasFocus: Boolean) {
        val scale = if (hasFocus) 1.05f else 1f
        // A new animate() on the same properties takes over the running one, so quick focus
        // changes end at the latest scale.
        view.animate().scaleX(scale).scaleY(scale).setDuration(FOCUS_ANIMATION_MS).start()
    }

    /** Cards: larger and raised while focused. */
    @JvmStatic
    fun animateCardFocus(view: View, hasFocus: Boolean) {
        val scale = if (hasFocus) 1.08f else 1f
        // 8 dp in pixels: a density of 2.0 gives 16 px of elevation.
        val lift = if (hasFocus) 8f * view.resources.displayMetrics.density else 0f
        view.animate().scaleX(scale).scaleY(scale).translationZ(lift).setDuration(FOCUS_ANIMATION_MS).start()
    }
}
