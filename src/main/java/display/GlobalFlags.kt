package display

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.FrameLayout
import app.device.Device
import app.device.Orientation
import app.device.PortraitSide

/**
 * Lays a screen out for the saved mount. The panel is driven in its own orientation (as on the
 * setup screen); portrait content on a landscape panel is turned a quarter towards the side the
 * panel's top edge faces.
 */
object GlobalFlags {
    @JvmStatic
    fun store(activity: Activity, device: Device?) {
        @Suppress("DEPRECATION")
        val mode = activity.windowManager.defaultDisplay?.mode
        // Follows the panel's physical mode, not the saved mount, and device is not read. With no
        // mode the panel is taken as landscape.
        val wanted = if (mode != null && mode.physicalWidth < mode.physicalHeight) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        // Only assigned when different, since a change can recreate the activity.
        if (activity.requestedOrientation != wanted) {
            activity.requestedOrientation = wanted
        }
    }

    /** [root] is the content view (a child of the content frame). */
    @JvmStatic
    fun bind(activity: Activity, root: View, device: Device?) {
        val metrics = activity.resources.displayMetrics
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        // Only portrait content on a wider-than-tall window is turned; otherwise the layout is
        // left as it is.
        if (device?.orientation != Orientation.PORTRAIT || width <= height) return
        // Portrait-sized root, turned about its centre and moved back onto the panel.
        root.layoutParams = FrameLayout.LayoutParams(height, width)
        root.rotation = if (device.portraitSide == PortraitSide.TOP_RIGHT) -90f else 90f
        // On 1920x1080 the root is 1080x1920 at the top left. Shifting x by 420 and y by -420
        // centres it, and the quarter turn then fills the panel.
        root.translationX = (width - height) / 2f
        root.translationY = (height - width) / 2f
    }
}
