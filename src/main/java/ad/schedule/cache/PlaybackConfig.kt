package ad.schedule.cache

/** Rotation settings from the session: one loop of [loopSeconds] split over [slotCount] slots. */
data class PlaybackConfig(val loopSeconds: Int, val slotCount: Int)
