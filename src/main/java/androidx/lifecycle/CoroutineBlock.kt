package androidx.lifecycle

import android.app.ActivityManager
import android.content.Intent
import com.brisara.player.ui.login.LoginActivity
import com.brisara.player.ui.player.PlayerActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Block launched on the player's lifecycle scope; kind 3: the server released the session, so the
 * player stops and opens login with the "session released" message.
 */
class CoroutineBlock(
    private val target: Any,
    private val reason: String?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val activity = target as PlayerActivity
        // Once finishing, nothing runs, so a repeated release does not stop playback or open login
        // a second time.
        if (activity.isFinishing) return
        try {
            val manager = activity.getSystemService(ActivityManager::class.java)
            // stopLockTask is called only while the task is pinned or locked.
            if (manager != null && manager.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE) {
                activity.stopLockTask()
            }
        } catch (ignored: SecurityException) {
            // Leaving lock task mode is not permitted here
        }
        // Playback is stopped before login opens.
        activity.playbackController?.stop()
        val intent = Intent(activity, LoginActivity::class.java)
            .setAction("com.brisara.player.action.SESSION_RELEASED")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        if (reason != null) intent.putExtra("extra_reason", reason)
        activity.startActivity(intent)
        activity.finish()
    }
}
