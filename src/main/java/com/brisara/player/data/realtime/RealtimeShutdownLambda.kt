package com.brisara.player.data.realtime

internal class RealtimeShutdownLambda(
    private val client: ScreenHealthWebSocketClient,
    private val variant: Int
) {
    suspend operator fun invoke() {
        // Only 0 and 1 have their own reasons; any other variant, negatives included, disconnects
        // as "session released".
        val reason = when (variant) {
            0 -> "connection cancelled"
            1 -> "disconnect called"
            else -> "session released"
        }
        client.disconnect(reason)
    }
}
