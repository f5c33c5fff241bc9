package app.schedule

import app.device.Device
import app.device.Session
import container.AppContainer
import display.GlobalFlags
import com.brisara.player.ui.player.PlayerActivity
import android.widget.FrameLayout
import kotlinx.coroutines.CoroutineScope

/**
 * Runs one of two load paths chosen by kind: 0 reuses the session given at construction, any other
 * value first loads a cached config into the session.
 */
class ScheduleLoader(
    private val holder: AppContainer,
    private val kind: Int,
    private val activity: PlayerActivity,
    private var session: Session? = null,
) : suspend (CoroutineScope) -> Unit {
    constructor(holder: AppContainer, session: Session, activity: PlayerActivity, unused: Any?) : this(holder, 0, activity, session)
    constructor(holder: AppContainer, activity: PlayerActivity, unused: Any?) : this(holder, 1, activity)

    override suspend fun invoke(value: CoroutineScope) {
        if (kind == 0) {
            val store = holder.lastSlotStore
            // Without a stored device, fall back to one built from the session
            val device = store.loadMount() ?: Device(session!!.orientation)
            GlobalFlags.store(activity, device)
            val root = activity.binding.root as FrameLayout
            GlobalFlags.bind(activity, root, device)
            return
        }

        val settings = holder.deviceSettings
        // With no cached config nothing is applied and the existing session is kept.
        val loadedSession = settings.loadCachedConfig() ?: return
        session = loadedSession
        val store = holder.lastSlotStore
        val device = store.loadMount() ?: Device(loadedSession.orientation)
        // Device flags are applied before the layout, which is built against the same device
        // object.
        GlobalFlags.store(activity, device)
        val root = activity.binding.root as FrameLayout
        GlobalFlags.bind(activity, root, device)
    }
}
