package com.brisara.player.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.brisara.player.service.HeartbeatService
import com.brisara.player.ui.login.LoginActivity

/** Player-screen helpers for the heartbeat service and the way back to login. */
object ViewStyler {
    /** Has the heartbeat service send a heartbeat at once, e.g. after a status change. */
    @JvmStatic
    fun requestHeartbeat(activity: Activity) {
        HeartbeatService.wake(activity)
    }

    /** Opens login (in a new task) with the "session expired" message; [reason] is added when given. */
    @JvmStatic
    fun notifyExit(context: Context, reason: String?) {
        // NEW_TASK lets a non-activity context start this. CLEAR_TASK drops the player and the
        // rest of the task, so back cannot return to them.
        val intent = Intent(context, LoginActivity::class.java)
            .setAction("com.brisara.player.action.SESSION_EXPIRED")
            .putExtra("extra_session_expired", true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Without a reason the extra is left out, not stored as null.
        if (reason != null) intent.putExtra("extra_reason", reason)
        context.startActivity(intent)
    }
}
