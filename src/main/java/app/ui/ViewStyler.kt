package app.ui

import app.device.Orientation

/** User texts of the login flow that depend on the device state. */
object ViewStyler {
    /**
     * Shown when the server's config for this device names the other orientation than the
     * mount chosen on this screen; worded like the server's own mismatch messages.
     */
    @JvmStatic
    fun orientationMismatchMessage(orientation: Orientation): String {
        // Names the opposite of the chosen mount. For example, PORTRAIT gives "landscape screen"
        // and "landscape setup".
        val other = if (orientation == Orientation.PORTRAIT) Orientation.LANDSCAPE else Orientation.PORTRAIT
        return "This device belongs to a ${other.value} screen. Select ${other.value} setup on this TV."
    }
}
