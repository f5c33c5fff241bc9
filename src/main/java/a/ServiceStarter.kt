package a

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat

/** Window and view helpers of the kiosk player. */
object ServiceStarter {
    /** Full screen, screen kept on, shown over the lock screen and turning the screen on. */
    @JvmStatic
    fun applyWindowFlags(activity: Activity) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // setShowWhenLocked and setTurnScreenOn exist from API 27. Older releases get the same
        // behaviour from the deprecated window flags below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true)
            activity.setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
    }

    /** Starts [intent]'s service in the foreground where the platform asks for it. */
    @JvmStatic
    fun startServiceCompat(context: Context, intent: Intent) {
        ContextCompat.startForegroundService(context, intent)
    }

    /** The direct child of [rootView] with [id], or null. */
    @JvmStatic
    fun findChildViewById(rootView: View, id: Int): View? {
        // A view that is not a group has no children, so it yields null even when its own id
        // matches.
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            // findViewById searches each child's whole subtree, so a deeper descendant can be
            // returned. The first child in order that holds a match wins.
            val view = rootView.getChildAt(i).findViewById<View>(id)
            if (view != null) return view
        }
        return null
    }
}
