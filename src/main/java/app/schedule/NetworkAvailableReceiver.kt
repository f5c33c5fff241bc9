package app.schedule

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brisara.player.ui.player.PlayerActivity

/** Local NETWORK_AVAILABLE broadcast: kind 0 has the player reload its schedule. */
class NetworkAvailableReceiver(private val kind: Int, private val payload: Any) : BroadcastReceiver() {
    /**
     * The payload must be a PlayerActivity, or the cast throws ClassCastException.
     */
    override fun onReceive(context: Context, intent: Intent) {
        (payload as PlayerActivity).viewModel.requestRefresh()
    }
}
