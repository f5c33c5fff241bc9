package app.schedule

import app.device.Device
import app.device.DeviceSettingsRepository
import app.device.LastSlotStore
import app.device.Session
import com.brisara.player.databinding.LoginFormBinding
import com.brisara.player.device.GlobalFlags
import com.brisara.player.ui.player.PlayerActivity
import android.widget.FrameLayout

/**
 * Runs one of two load paths chosen by kind: 0 reuses the session given at construction, any other
 * value first loads a cached config into the session.
 */
class ScheduleLoader(
    private val holder: LoginFormBinding,
    private val kind: Int,
    private val activity: PlayerActivity,
    private var session: Session? = null,
) {
    suspend operator fun invoke(value: Any?) {
        if (kind == 0) {
            val store = holder.loadingOverlayOrStore as LastSlotStore
            // Without a stored device, fall back to one built from the session
            val device = store.loadMount() ?: Device(session!!.deviceId)
            GlobalFlags.applyDevice(activity, device)
            val root = activity.binding.root as FrameLayout
            GlobalFlags.applyLayout(activity, root, device)
            return
        }

        val settings = holder.idleOverlayOrSettings as DeviceSettingsRepository
        // With no cached config nothing is applied and the existing session is kept.
        val loadedSession = settings.loadCachedConfig() ?: return
        session = loadedSession
        val store = holder.loadingOverlayOrStore as LastSlotStore
        val device = store.loadMount() ?: Device(loadedSession.deviceId)
        // Device flags are applied before the layout, which is built against the same device
        // object.
        GlobalFlags.applyDevice(activity, device)
        val root = activity.binding.root as FrameLayout
        GlobalFlags.applyLayout(activity, root, device)
    }
}
