package app.player

import app.device.Session

/**
 * What ScopeRunner.watchSession drives: prepared once, then told of each stored device session.
 */
interface PlayerController {
    val deviceSettings: Any

    fun prepare()

    /**
     * The session may be null, so every implementation has to accept that.
     */
    fun onDeviceSession(session: Session?)
}
