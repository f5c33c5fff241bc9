package login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.CoroutineBodies
import androidx.lifecycle.viewModelScope
import app.device.DeviceSettingsRepository
import app.device.Orientation
import app.device.Session
import app.device2.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** What the login form shows; drawn by LoginStateCollector(activity, 0). */
sealed class LoginState

/** Nothing submitted yet, or the credential edited since the last failure. */
object LoginIdle : LoginState()

object LoginInProgress : LoginState()

/** [canRetry]: the failure is a setup mismatch, so the secondary button offers to change setup. */
class LoginFailed(@JvmField val message: String, @JvmField val canRetry: Boolean) : LoginState()

object LoginSucceeded : LoginState()

/** Sent once a login is stored; LoginStateCollector(activity, 1) opens the player on it. */
class LoggedInEvent(@JvmField val session: Session)

/**
 * Login screen state. [login] runs body 2 of CoroutineBodies: network check, [repository] login, then the
 * state and the event.
 */
class LoginViewModel(
    val repository: ApiClient,
    val sessions: DeviceSettingsRepository,
    val networkCheck: () -> Boolean,
) : ViewModel() {
    /**
     * Starts idle. It lives in the view model, so the shown state survives a configuration change.
     */
    val state = MutableStateFlow<LoginState>(LoginIdle)

    // Replayed, so a login that ends while the screen is stopped still opens the player on start.
    val events = MutableSharedFlow<LoggedInEvent>(replay = 1)

    @Suppress("UNCHECKED_CAST")
    fun login(code: String, orientation: Orientation) {
        // In viewModelScope, a running login is cancelled only when the view model is cleared, not
        // on rotation.
        viewModelScope.launch(block = CoroutineBodies(this, code, orientation, null, 2) as suspend CoroutineScope.() -> Unit)
    }
}
