package app.heartbeat

/**
 * The slot on screen as the realtime link reports it in SLOT_CHANGED. Equality covers all fields,
 * so the client can skip resending the same slot.
 */
data class HeartbeatState(
    val slotIndex: Int,
    val playlistId: String?,
    val contentId: String?,
    val scheduleVersion: String,
    val uptimeMs: Long,
    val errorCode: String?,
)
