package app.runner

import app.device.DeviceSettingsRepository
import app.player.PlayerController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

/**
 * Suspend blocks that the player launches in its coroutine scopes.
 */
object ScopeRunner {

    /**
     * Lets [controller] prepare itself, then follows the stored device session.
     */
    fun watchSession(controller: PlayerController): suspend CoroutineScope.() -> Unit = {
        controller.prepare()
        (controller.deviceSettings as DeviceSettingsRepository).stateFlow.collect { deviceSession ->
            controller.onDeviceSession(deviceSession)
        }
    }

    /**
     * Collects [flow] until it completes, dropping its values.
     */
    fun drain(flow: Flow<*>): suspend CoroutineScope.() -> Unit = {
        flow.collect()
    }
}
