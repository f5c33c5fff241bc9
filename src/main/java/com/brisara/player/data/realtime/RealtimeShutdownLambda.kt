/*
 * Suspend function object that disconnects the given client with a reason chosen by variant: 0 and
 * 1 have their own reasons, and any other value means "session released".
 */
package com.brisara.player.data.realtime

import kotlinx.coroutines.CoroutineScope

internal class RealtimeShutdownLambda(
    private val client: ScreenHealthWebSocketClient,
    private val variant: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val reason = when (variant) {
            0 -> "connection cancelled"
            1 -> "disconnect called"
            else -> "session released"
        }
        client.disconnect(reason)
    }
}
