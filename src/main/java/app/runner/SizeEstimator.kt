package app.runner

/** Bytes one not yet cached media file is expected to need. */
fun interface SizeEstimator {
    /**
     * A fun interface, so a Kotlin or Java lambda can supply it.
     */
    fun estimate(): Long
}
