/*
 * Wraps the DeviceApi calls a display device makes: a session check, a login and a heartbeat, each
 * reading or updating the session cached in DeviceSettingsRepository. Login and heartbeat return a
 * Result instead of throwing, and they turn HTTP errors into exceptions whose messages come from
 * ApiErrors.parseFailure. verifySession and sendHeartbeat both need a cached config from an
 * earlier login. Both clear the stored device state when the parsed failure marks the session as
 * revoked.
 */
package app.device2

import com.brisara.player.data.model.DeviceLoginRequest
import com.brisara.player.data.model.HeartbeatRequest
import com.brisara.player.data.model.HeartbeatResponse
import app.network.ApiErrors
import app.network.DeviceApi
import app.device.DeviceSettingsRepository
import app.device.LoginOutcome
import app.device.Orientation
import app.device.SessionException
import app.ui.ViewStyler
import com.google.gson.Gson
import retrofit2.HttpException

class ApiClient(
    val deviceApi: DeviceApi,
    val sessionStore: DeviceSettingsRepository,
    val gson: Gson,
) {
    /**
     * Returns false only when nothing is cached or the server marks the session revoked. Any other
     * HTTP error or exception, such as a network drop, keeps the session and returns true, so a
     * device that is offline at start stays logged in.
     */
    suspend fun verifySession(): Boolean {
        // With no cached config there is no session to check, so no request is sent.
        sessionStore.loadCachedConfig() ?: return false
        return try {
            deviceApi.fetchConfig()
            true
        } catch (e: HttpException) {
            val failure = ApiErrors.parseFailure(e, gson)
            if (failure.sessionRevoked) {
                sessionStore.clearDeviceState()
                false
            } else {
                true
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Rethrown so that cancelling the caller's coroutine is not swallowed by the catch-all
            // below and reported as a valid session.
            throw e
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Trims the code and sends it with the orientation. It stores the response only after the
     * server's config orientation matches the requested one, and every failure comes back as
     * Result.failure.
     */
    suspend fun login(deviceCode: String, orientation: Orientation): Result<LoginOutcome> {
        // Example: " AB12 " is sent as "AB12", while a code of only spaces fails here without any
        // request.
        val code = deviceCode.trim()
        if (code.isEmpty()) {
            return Result.failure(IllegalArgumentException("Enter the device credential from admin inventory."))
        }
        return try {
            val response =
                deviceApi.login(
                    DeviceLoginRequest(
                        deviceCode = code,
                        orientation = orientation.apiValue,
                    ),
                )
            val data = response.data
            if (data == null) {
                return Result.failure(IllegalStateException(response.message.ifBlank { "Login failed" }))
            }
            // A mismatch returns before applyLoginResponse, so a session for the wrong screen
            // orientation is never stored.
            if (
                Orientation.orientationOrNull(data.config.orientation) != orientation
            ) {
                return Result.failure(SessionException(ViewStyler.orientationMismatchMessage(orientation)))
            }
            sessionStore.applyLoginResponse(data)
            // Re-reading the cache confirms the login data was actually stored, and the outcome
            // carries this stored copy rather than the raw response.
            val session = sessionStore.loadCachedConfig()
                ?: return Result.failure(IllegalStateException("Failed to persist device session"))
            Result.success(LoginOutcome(session))
        } catch (e: HttpException) {
            parseLoginFailure(e)
        } catch (e: Exception) {
            Result.failure(
                Exception(
                    e.message ?: "Unable to reach server. Check network and API URL.",
                    e,
                ),
            )
        }
    }

    private fun parseLoginFailure(e: HttpException): Result<LoginOutcome> {
        val failure = ApiErrors.parseFailure(e, gson)
        val message = failure.toUserMessage("Login failed")
        // Orientation messages from the server become SessionException, the same type the local
        // orientation check returns.
        // They are matched, and shown, unfiltered: "select ... setup" would otherwise trip the
        // SQL filter of safeMessage.
        if (e.code() == 400) {
            // Prefers the raw server text over the built message, so the phrase checks below see
            // the server's own wording.
            @Suppress("NAME_SHADOWING")
            val message = failure.serverMessage ?: message
            val lowerMessage = message.lowercase()
            if (lowerMessage.contains("select landscape setup") ||
                lowerMessage.contains("select portrait setup") ||
                lowerMessage.contains("belongs to a landscape screen") ||
                lowerMessage.contains("belongs to a portrait screen")
            ) {
                return Result.failure(SessionException(message))
            }
        }
        if (e.code() == 401) {
            val lowerMessage = message.lowercase()
            if (
                lowerMessage.contains("if this screen was reset") ||
                lowerMessage.contains("ask your adverow admin to release")
            ) {
                return Result.failure(Exception(message, e))
            }
        }
        if (e.code() == 401 && message.lowercase().contains("invalid device credential")) {
            return Result.failure(Exception(message, e))
        }
        return Result.failure(Exception(message, e))
    }

    /**
     * The request takes the arguments in order, except that the 3rd fills sentAtUtc and the 4th
     * sdkVersion: (slotIndex, scheduleVersion, sentAtUtc, sdkVersion, activePlaylistId,
     * activeVideoId, errorCode, uptimeMs).
     */
    suspend fun sendHeartbeat(
        slotIndex: Int,
        scheduleVersion: String,
        sentAtUtc: String,
        sdkVersion: String,
        activePlaylistId: String,
        activeVideoId: String,
        errorCode: String?,
        uptimeMs: Long?,
    ): Result<HeartbeatResponse> {
        // A heartbeat needs the device id from the cached login, so without it no request is made.
        val config = sessionStore.loadCachedConfig()
            ?: return Result.failure(IllegalStateException("Device not logged in."))
        if (config.deviceId.isBlank() || config.deviceToken.isBlank()) {
            return Result.failure(IllegalStateException("Device session is incomplete."))
        }
        return try {
            val response =
                deviceApi.sendHeartbeat(
                    HeartbeatRequest(
                        config.deviceId,
                        slotIndex,
                        scheduleVersion,
                        sdkVersion,
                        sentAtUtc,
                        activePlaylistId,
                        activeVideoId,
                        errorCode,
                        uptimeMs,
                    ),
                )
            val result = response.data
            // The && binds first, so this reads (result != null && result.ok) || response.success.
            // A success flag with null data still succeeds and returns an empty HeartbeatResponse.
            if (result != null && result.ok || response.success) {
                return Result.success(result ?: HeartbeatResponse())
            }
            Result.failure(IllegalStateException(response.message.ifBlank { "Heartbeat failed" }))
        } catch (e: HttpException) {
            val failure = ApiErrors.parseFailure(e, gson)
            // A revoked session clears the stored state, so the device must log in again, and the
            // failure is a NetworkException rather than a plain Exception.
            if (failure.sessionRevoked) {
                sessionStore.clearDeviceState()
                return Result.failure(NetworkException(failure.toUserMessage("Device session expired")))
            }
            Result.failure(Exception(failure.toUserMessage("Heartbeat failed"), e))
        } catch (e: Exception) {
            Result.failure(
                Exception(
                    e.message ?: "Unable to send heartbeat. Check network and API URL.",
                    e,
                ),
            )
        }
    }
}
