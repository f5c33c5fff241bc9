package a2

import android.view.View
import com.brisara.player.ui.player.PlayerActivity

/** Runnable posted on the player's main handler; kind 6 hides the loading overlay. */
class IndexedRunnable(private val kind: Int, private val payload: Any) : Runnable {
    override fun run() {
        // payload must be a PlayerActivity; any other value makes this cast throw.
        val activity = payload as PlayerActivity
        activity.binding.loadingOverlay.visibility = View.GONE
    }
}
