package app.schedule

/**
 * Asked by the realtime link for a schedule refresh (PURGE, a changed PONG schedule version); it is
 * also the receiver of the SCHEDULE_UPDATED push task.
 */
fun interface RefreshListener {
    /**
     * A fun interface, so a lambda taking the force flag can serve.
     */
    fun value(force: Boolean)
}
