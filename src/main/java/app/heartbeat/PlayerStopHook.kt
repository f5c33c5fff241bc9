package app.heartbeat

/** Called when the player screen stops: heartbeats report idle until it plays again. */
object PlayerStopHook {
    /**
     * JvmStatic lets Java callers use PlayerStopHook.onPlayerStopped() without going through
     * INSTANCE.
     */
    @JvmStatic
    fun onPlayerStopped() {
        SequenceTracker.refreshSnapshot()
    }
}
