/*
 * Runs as a suspend block that picks a device layout and applies it to the player activity. Kind 0
 * uses the session given to the constructor. Kind 1 first loads a cached config and stops if there
 * is none. Both prefer the mount stored in lastSlotStore and otherwise build a Device from the
 * session orientation, and GlobalFlags then stores it and binds it to the root view.
 */
package app.schedule

import app.device.Device
import app.device.Session
import container.AppContainer
import display.GlobalFlags
import com.brisara.player.ui.player.PlayerActivity
import kotlinx.coroutines.CoroutineScope

class ScheduleLoader(
    private val container: AppContainer,
    private val kind: Int,
    private val activity: PlayerActivity,
    private var session: Session? = null,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The secondary constructors fix kind, and their last argument is ignored.
     */
    constructor(container: AppContainer, session: Session, activity: PlayerActivity, unused: Any?) : this(container, 0, activity, session)
    constructor(container: AppContainer, activity: PlayerActivity, unused: Any?) : this(container, 1, activity)

    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 0) {
            val store = container.lastSlotStore
            // Without a stored device, fall back to one built from the session
            val device = store.loadMount() ?: Device(session!!.orientation)
            GlobalFlags.store(activity, device)
            val root = activity.binding.root
            GlobalFlags.bind(activity, root, device)
            return
        }

        val settings = container.deviceSettings
        // Without a cached config nothing is stored or bound, and session keeps its previous
        // value.
        val loadedSession = settings.loadCachedConfig() ?: return
        session = loadedSession
        val store = container.lastSlotStore
        val device = store.loadMount() ?: Device(loadedSession.orientation)
        GlobalFlags.store(activity, device)
        val root = activity.binding.root
        GlobalFlags.bind(activity, root, device)
    }
}
