package listeners

import com.brisara.player.ui.player.PlayerActivity

/** Set on the realtime link while the player runs, so a SESSION_RELEASED push can close it. */
class PlayerSessionListener(@JvmField val activity: PlayerActivity)
