package app.device.args

import app.device.Orientation
import app.device.PortraitSide
import app.device.Device as JavaDevice
import app.device.Session as JavaSession

/** The Java session constructor with named arguments, for the Kotlin callers (import it by name). */
fun Session(
    deviceId: String,
    deviceToken: String,
    loopSeconds: Int,
    slotCount: Int,
    heartbeatSeconds: Int,
    maxImageBytes: Long,
    maxVideoBytes: Long,
    orientation: Orientation,
): JavaSession = JavaSession(deviceId, deviceToken, loopSeconds, slotCount, heartbeatSeconds, maxImageBytes, maxVideoBytes, orientation)

/** The Java device constructor with named arguments. */
fun Device(orientation: Orientation, portraitSide: PortraitSide): JavaDevice = JavaDevice(orientation, portraitSide)
