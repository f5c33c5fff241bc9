package app.runner

/**
 * Receives what a PONG carries: a [com.brisara.player.data.realtime.RealtimeStatus] when the
 * full status object is present, and the PONG's schedule version (a String or null).
 */
fun interface StatusListener {
    /**
     * Typed Any? because it takes both the status object and a nullable String.
     */
    fun value(value: Any?)
}
