/*
 * Extension functions on LoginActivity that build and run the login screen. setupLogin resolves
 * the mount choice, inflates the layout once, styles and wires the credential field and both
 * buttons, shows a message for session-ending intents, then launches lifecycle-bound state
 * collection, starts the heartbeat service and starts device-state cleanup. The two collectors
 * feed the view model's state and events flows into LoginStateCollector with kinds 0 and 1.
 * navigateToOrientationSetup wipes the saved mount preferences before handing off to orientation
 * setup.
 */
package app.login.listeners

import android.content.Intent
import android.text.InputFilter
import android.text.method.PasswordTransformationMethod
import android.view.View

import androidx.core.view.ViewCompat
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.AppTaskCoroutine
import androidx.lifecycle.repeatOnLifecycle

import com.brisara.player.DoohApplication
import com.brisara.player.R
import com.brisara.player.service.HeartbeatService
import com.brisara.player.ui.login.LoginActivity
import com.brisara.player.ui.setup.OrientationSetupActivity

import com.brisara.player.databinding.ActivityLoginBinding

import display.GlobalFlags
import styling.ViewStyler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import app.device.Orientation
import app.device.mountDataStore

internal suspend fun LoginActivity.navigateToOrientationSetup() {
    val store = (application as DoohApplication).container.lastSlotStore
    // edit suspends until the cleared preferences are written, so OrientationSetupActivity starts
    // with no saved mount.
    store.context.mountDataStore.edit { it.clear() }
    startActivity(
        Intent(this, OrientationSetupActivity::class.java).apply {
            // CLEAR_TOP with NEW_TASK removes activities above an existing setup instance, and
            // finish then drops this login screen from the back stack.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        },
    )
    finish()
}

/** Draws each login state on the form (LoginSetupCoroutine kind 1). */
internal suspend fun LoginActivity.collectReadOnlyState() {
    viewModel.state.collect(LoginStateCollector(this, 0))
}

/** Opens the player on each login event (LoginSetupCoroutine kind 2). */
internal suspend fun LoginActivity.collectAuthState() {
    viewModel.events.collect(LoginStateCollector(this, 1))
}

@Suppress("UNCHECKED_CAST")
internal suspend fun LoginActivity.repeatCollectState() {
    // Both collectors run only while the activity is at least STARTED; they are cancelled on stop
    // and relaunched on the next start (AppTaskCoroutine body 5 launches them).
    repeatOnLifecycle(Lifecycle.State.STARTED, AppTaskCoroutine(this, null, 5) as suspend CoroutineScope.() -> Unit)
}

internal suspend fun LoginActivity.setupLogin() {
    // Setup stops here if no mount could be resolved or the activity is already closing.
    val mount = resolveMountChoice()
    if (mount == null || isFinishing) {
        return
    }
    mountChoice = mount
    GlobalFlags.store(this, mountChoice)

    // isLayoutBuilt is set just below, before any inflation, so a repeated call keeps the mount
    // update but skips rebuilding the views and re-adding listeners.
    if (isLayoutBuilt || isFinishing) {
        return
    }
    // mountChoice is a mutable property, so it is read into a local to get a non-null value for
    // the orientation check.
    val active = mountChoice ?: return
    isLayoutBuilt = true

    // Portrait mounts get their own layout; every other orientation uses activity_login.
    if (active.orientation == Orientation.PORTRAIT) {
        val portraitView = layoutInflater.inflate(R.layout.activity_login_mount_portrait, null, false)
        setContentView(portraitView)
        binding = ActivityLoginBinding.bind(portraitView)
    } else {
        binding = ActivityLoginBinding.bind(layoutInflater.inflate(R.layout.activity_login, null, false))
        setContentView(binding.root)
    }

    form = binding.form
    GlobalFlags.bind(this, binding.root, mountChoice)
    val formContainer = getFormContainer()
    // The bottom padding is read before the inset listener is attached, so the listener gets the
    // layout's own value; requestApplyInsets then asks for an inset pass without waiting for one.
    val basePaddingBottom = formContainer.paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(formContainer, WindowInsetsListener(basePaddingBottom, 0, this))
    ViewCompat.requestApplyInsets(formContainer)

    ViewStyler.applyTextStyle(form.hintText)
    ViewStyler.applyTextStyle(binding.passwordToggle)
    form.credentialInput.apply {
        // The on-screen keyboard opens on focus only when no hardware keyboard is attached.
        showSoftInputOnFocus = !isHardKeyboardAttached()
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        isLongClickable = true
        transformationMethod = PasswordTransformationMethod.getInstance()
        // Input longer than 16 characters is rejected as it is typed.
        filters = arrayOf(InputFilter.LengthFilter(16))
    }
    val credentialHint = if (isHardKeyboardAttached()) {
        R.string.login_credential_keyboard_hint
    } else {
        R.string.login_credential_tv_hint
    }
    // The hint matches the kind of keyboard in use (the error view is hidden until an error).
    form.hintText.setText(credentialHint)
    form.credentialInput.addTextChangedListener(CredentialTextWatcher(this))
    form.credentialInput.setOnEditorActionListener(LoginEditorActionListener(this))
    form.credentialInput.setOnClickListener(LoginClickListener(this, 2))
    form.credentialInput.setOnLongClickListener(LoginLongClickListener(this))
    form.credentialInput.setOnKeyListener(LoginKeyListener(this, 0))
    form.credentialInput.onFocusChangeListener = FocusAnimationListener(this, 0)
    form.credentialInput.setOnTouchListener(PasswordToggleTouchListener(this))

    form.loginButton.apply {
        isFocusable = true
        isFocusableInTouchMode = true
        isClickable = true
    }
    form.loginButton.setOnClickListener(LoginClickListener(this, 0))
    form.loginButton.setOnKeyListener(LoginKeyListener(this, 1))
    form.loginButton.onFocusChangeListener = FocusAnimationListener(this, 1)
    form.secondaryButton.apply {
        isFocusable = true
        isFocusableInTouchMode = true
        isClickable = true
        // The secondary button starts hidden; only its listeners are set here.
        visibility = View.GONE
    }
    form.secondaryButton.setOnClickListener(LoginClickListener(this, 1))
    form.secondaryButton.setOnKeyListener(LoginKeyListener(this, 2))
    form.secondaryButton.onFocusChangeListener = FocusAnimationListener(this, 2)

    // The animation runnable is queued on the root view, so it runs after this method returns
    // rather than during setup.
    binding.root.post(LoginAnimationRunnable(this, 2))

    // A released session shows its message at once; an expired session needs both the action and a
    // true extra, otherwise no message is shown.
    if (intent.action == "com.brisara.player.action.SESSION_RELEASED") {
        isSessionEnded = true
        form.sessionMessage.text = getString(R.string.login_session_released)
        form.sessionMessage.visibility = View.VISIBLE
    } else if (
        intent.action == "com.brisara.player.action.SESSION_EXPIRED" &&
        intent.getBooleanExtra("extra_session_expired", false)
    ) {
        isSessionEnded = true
        showSessionExpired()
    }

    // repeatCollectState stays suspended in lifecycleScope, restarting collection on each start,
    // until the activity is destroyed.
    lifecycleScope.launch { repeatCollectState() }
    // The heartbeat service is started on every call that reaches this point.
    HeartbeatService.start(applicationContext)

    // Session cleanup starts at most once while isCleanupLaunched stays true.
    if (!isCleanupLaunched) {
        isCleanupLaunched = true
        // Cleanup runs in its own coroutine, so setupLogin returns without waiting for it.
        lifecycleScope.launch { viewModel.sessions.clearDeviceState() }
    }
}
