/*
 * Runs one of three suspending routines chosen at construction and casts the stored receiver to
 * whatever type that routine needs. The routines are a block serialized behind a mutex, a
 * heartbeat loop tied to a service, and an orientation-setup step for an activity. The heartbeat
 * loop reads the shared session flow on every pass and shuts the service down after a network
 * failure. The setup routine reads the stored mount first and shows the orientation step only when
 * none can be found or derived.
 */
package androidx.lifecycle

import android.content.ContextWrapper
import android.util.Log
import com.brisara.player.DoohApplication
import com.brisara.player.service.HeartbeatService
import com.brisara.player.ui.setup.OrientationSetupActivity
import app.heartbeat.HeartbeatSender
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.device.Device
import app.device2.NetworkException
import state.SetupState

/**
 * Coroutine body shared by three callers, picked by [kind]:
 * 0 runs a lifecycle block under a mutex, 1 runs the heartbeat loop,
 * anything else runs the orientation setup.
 */
class HeartbeatSetupCoroutine private constructor(
    private val kind: Int,
    private val receiver: Any,
    private val block: (suspend CoroutineScope.() -> Unit)?,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Kind comes from the caller and invoke casts the wrapper by it, so pass 1 only with a
     * HeartbeatService and a value other than 0 or 1 with an OrientationSetupActivity.
     */
    constructor(wrapper: ContextWrapper, kind: Int) : this(kind, wrapper, null)

    constructor(mutex: Mutex, block: suspend CoroutineScope.() -> Unit) : this(0, mutex, block)

    private suspend fun runMutexBlock(mutex: Mutex, block: suspend CoroutineScope.() -> Unit) {
        mutex.withLock {
            // coroutineScope keeps the lock held until every child that block launches has
            // finished.
            coroutineScope { block() }
        }
    }

    private suspend fun runHeartbeatService(service: HeartbeatService, scope: CoroutineScope) {
        val doohApplication = service.application as DoohApplication
        val stateFlow = doohApplication.container.session
        if (stateFlow.value == null) {
            val current = doohApplication.container.deviceSettings.loadCachedConfig()
            if (current == null) {
                Log.d("HeartbeatService", "No session, waiting for login...")
                // Suspends until the session flow emits a non-null value; first() stops collecting
                // after that one value.
                stateFlow.filterNotNull().first()
            }
        }
        while (true) {
            // Checked once per pass; delay also throws when cancelled, so cancellation during the
            // wait ends the loop as well.
            if (!scope.isActive) {
                return
            }
            // A session cleared mid-loop ends the coroutine without shutting the service down,
            // unlike a NetworkException.
            val session = stateFlow.value ?: return
            Log.d("HeartbeatService", "Sending HTTP heartbeat (reconciliation loop)")
            try {
                HeartbeatSender.sendHeartbeat(doohApplication)
            } catch (e: NetworkException) {
                // A NetworkException leaves the loop and falls through to shutdown; other exceptions
                // propagate instead.
                break
            }
            // Read from the current session each pass, so a changed interval applies on the next
            // round; values below 15 are raised, e.g. 5 becomes 15 and waits 15000 ms, while 60
            // waits 60000 ms.
            var heartbeatIntervalSeconds = session.heartbeatSeconds
            if (heartbeatIntervalSeconds < 15) {
                heartbeatIntervalSeconds = 15
            }
            delay(heartbeatIntervalSeconds * 1000L)
        }
        // Reached only through the break on NetworkException.
        HeartbeatService.shutdown(service)
    }

    private suspend fun runOrientationSetup(activity: OrientationSetupActivity) {
        val app = activity.application as DoohApplication
        // The container is initialized before any of its stores are read.
        app.container.initialize()
        var config = app.container.lastSlotStore.loadMount()
        if (config == null) {
            // Fall back to the orientation carried by a stored session, if any.
            val session = app.container.deviceSettings.loadCachedConfig()
            if (session != null) {
                config = Device(session.orientation)
                // Saving the derived mount means later runs find it on the first lookup.
                app.container.lastSlotStore.saveMount(config)
            }
        }
        // A stored or derived mount skips the orientation step entirely.
        if (config != null) {
            activity.navigateNext()
            return
        }
        SetupState.completed = false
        activity.showOrientationStep()

        val binding = activity.binding

        // The card fades in and slides up 24 px over 420 ms; the actions start after 180 ms and
        // last 360 ms, so they finish at 540 ms, after the card.
        binding.orientationCard.alpha = 0f
        binding.orientationCard.translationY = 24f
        binding.orientationCard.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(420L)
            .start()
        binding.orientationActions.alpha = 0f
        binding.orientationActions.animate()
            .alpha(1f)
            .setStartDelay(180L)
            .setDuration(360L)
            .start()
    }

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            // block is non-null here because only the mutex constructor sets kind 0, and it always
            // supplies a block.
            0 -> runMutexBlock(receiver as Mutex, block!!)
            1 -> runHeartbeatService(receiver as HeartbeatService, scope)
            else -> runOrientationSetup(receiver as OrientationSetupActivity)
        }
    }
}
