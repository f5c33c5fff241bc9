@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.schedule

import ad.schedule.cache.AdPlaybackItem
import kotlinx.coroutines.flow.FlowCollector

internal class ScheduleCollector(
	private val kind: Int,
	private val payload: Any,
) : FlowCollector<Any?> {

	override suspend fun emit(value: Any?) {
		when (kind) {
			0 -> {
				val self = payload as ScheduleViewModel
				val item = value as AdPlaybackItem?
				if (item != null) {
					val device = self.deviceRepository.getDevice()
					if (device != null) {
						val deviceId = device.deviceId
						// Slot resumption needs a device id; a null item, device or id skips it
						// silently.
						if (deviceId != null) {
							val sessionId = IdGenerator.next()
							val slotIndex = item.slotIndex
							self.sessionRepository.resumeSlot(
								deviceId, sessionId, slotIndex,
							)
						}
					}
				}
			}
			1 -> {
				val self = payload as FlowHolder
				self.channel.emit(value)
			}
			2 -> {
				val self = payload as PollingSource
				val s = self.cache.currentState
				// Reads again only when the cache is not already in a polling state, avoiding a
				// duplicate poll.
				if (s !is PollingState) {
					self.readAndUpdate(true)
				}
			}
			3 -> {
				val self = payload as SessionHolder
				val ssp = self.store
				val mutable = ssp.state as app.ui.MutableUiState
				mutable.update(value as app.device.Session)
			}
			else -> {
				// Keeps the first value and stops the collection
				(payload as kotlin.jvm.internal.Ref.ObjectRef<Any?>).element = value
				// Throwing with this collector as owner lets the caller tell its own abort from
				// other failures.
				throw kotlinx.coroutines.flow.internal.AbortFlowException(this)
			}
		}
	}
}
