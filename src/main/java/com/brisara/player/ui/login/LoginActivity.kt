package com.brisara.player.ui.login

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.device.Device
import app.logging.LogStore
import app.login.listeners.ClearErrorsListener
import app.login.listeners.DismissDialogListener
import app.login.listeners.LoginAnimationRunnable
import app.login.listeners.LoginBackPressCallback
import app.login.listeners.navigateToOrientationSetup
import app.login.listeners.setupLogin
import com.brisara.player.DoohApplication
import com.brisara.player.R
import com.brisara.player.databinding.ActivityLoginBinding
import com.brisara.player.ui.player.PlayerActivity
import com.brisara.player.ui.setup.OrientationSetupActivity
import form.LoginFormBinding
import kotlinx.coroutines.launch
import login.LoginViewModel

/**
 * Device login by remote: the screen is built by setupLogin (LoginSetupCoroutine.kt) for the
 * saved mount; the app.login.listeners classes drive it.
 */
class LoginActivity : ComponentActivity() {

    lateinit var binding: ActivityLoginBinding

    lateinit var form: LoginFormBinding

    var mountChoice: Device? = null

    /** The layout is built. */
    var isLayoutBuilt = false

    /** The stored-session cleanup is launched. */
    var isCleanupLaunched = false

    /** Opened because the session was released or expired. */
    @JvmField
    var isSessionEnded = false

    @JvmField
    var imeVisible = false

    @JvmField
    var leaveScheduled = false

    /** The credential is shown in plain text (PasswordToggleTouchListener). */
    @JvmField
    var passwordVisible = false

    /**
     * Built on first access and kept across configuration changes. The network lambda is called on
     * each check, so it reads the current connection, not the one at creation.
     */
    val viewModel: LoginViewModel by viewModels {
        viewModelFactory {
            initializer {
                val container = (application as DoohApplication).container
                LoginViewModel(container.api, container.deviceSettings) { isNetworkAvailable() }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this activity as owner, so it is removed when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, LoginBackPressCallback(this, 0))
        // Runs in lifecycleScope, so setup is cancelled if the activity is destroyed before it
        // finishes.
        lifecycleScope.launch { setupLogin() }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Leaving the login screen brings the player app back after a short delay.
        if (!leaveScheduled) {
            // Set before posting, so repeated leave hints queue only one runnable.
            leaveScheduled = true
            window.decorView.postDelayed(LoginAnimationRunnable(this, 0), LEAVE_DELAY_MS)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The remote's menu key opens the error log.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showErrorLog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /** The saved mount; without one the setup screen is opened instead and null is returned. */
    suspend fun resolveMountChoice(): Device? {
        val mount = (application as DoohApplication).container.lastSlotStore.loadMount()
        // finish() does not stop this function. It still returns null, so callers must stop on
        // null themselves.
        if (mount == null) {
            startActivity(
                Intent(this, OrientationSetupActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            )
            finish()
        }
        return mount
    }

    fun submitCredential() {
        // Without a resolved mount the submit is ignored and the keyboard stays as it is.
        val mount = mountChoice ?: return
        hideKeyboard()
        // A null field text goes out as an empty string. No trimming is done here.
        viewModel.login(form.credentialInput.text?.toString().orEmpty(), mount.orientation)
    }

    /** Back to orientation setup. */
    fun reconnect() {
        lifecycleScope.launch { navigateToOrientationSetup() }
    }

    fun focusCredentialField() {
        form.credentialInput.requestFocus()
        form.credentialInput.showCursor()
        getSystemService(InputMethodManager::class.java)
            ?.showSoftInput(form.credentialInput, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard() {
        // With nothing focused the decor view's token is used, so the keyboard is still hidden.
        val token = (currentFocus ?: window.decorView).windowToken
        getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(token, 0)
    }

    fun isHardKeyboardAttached(): Boolean {
        val configuration = resources.configuration
        // Both checks are needed: a QWERTY keyboard that is hidden or detached does not count.
        return configuration.keyboard == Configuration.KEYBOARD_QWERTY &&
            configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO
    }

    /** Puts the clipboard's text into the field (the length filter applies); false if there is none. */
    fun pasteFromClipboard(): Boolean {
        val clip = getSystemService(ClipboardManager::class.java)?.primaryClip ?: return false
        if (clip.itemCount == 0) return false
        // Only the first clip item is used. Non-text items are coerced to text, and a result that
        // is blank after trimming counts as no text.
        val text = clip.getItemAt(0).coerceToText(this)?.toString()?.trim().orEmpty()
        if (text.isEmpty()) return false
        form.credentialInput.setText(text)
        form.credentialInput.showCursor()
        return true
    }

    fun showSessionExpired() {
        // A released session keeps the message set for it at setup.
        if (intent.action != ACTION_SESSION_RELEASED) {
            form.sessionMessage.setText(R.string.login_session_expired)
        }
        form.sessionMessage.visibility = View.VISIBLE
    }

    fun getFormContainer(): View = form.root

    /** Lists the persisted errors (error_log.txt) with Clear and Close. */
    fun showErrorLog() {
        val file = LogStore.logFile
        // A missing file reads as empty, which shows the empty-log message. readText loads the
        // whole file into memory.
        val text = if (file != null && file.exists()) file.readText() else ""
        AlertDialog.Builder(this)
            .setTitle(R.string.login_error_log_title)
            .setMessage(text.ifBlank { getString(R.string.login_error_log_empty) })
            .setPositiveButton(R.string.login_error_log_clear, ClearErrorsListener(this))
            .setNegativeButton(R.string.login_error_log_close, DismissDialogListener())
            .show()
    }

    /**
     * A null manager or no active network counts as offline.
     */
    @Suppress("DEPRECATION")
    private fun isNetworkAvailable(): Boolean =
        getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true

    companion object {
        const val ACTION_SESSION_RELEASED = "com.brisara.player.action.SESSION_RELEASED"

        private const val LEAVE_DELAY_MS = 3000L

        @JvmStatic
        fun openPlayer(activity: LoginActivity) {
            // CLEAR_TASK ends the login task, so back from the player cannot return here.
            activity.startActivity(
                Intent(activity, PlayerActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
            )
            activity.finish()
        }
    }
}
