package app.device2

/** The server revoked or expired this device's session (401, or 403 with a body). */
class NetworkException(message: String) : Exception(message)
