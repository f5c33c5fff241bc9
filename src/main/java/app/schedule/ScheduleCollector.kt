/*
 * Collects flow values according to kind. Kind 0 records the slot index of each non-null
 * AdPlaybackItem for the cached device and today's date. Any other kind stores a single value into
 * a shared Ref and then aborts the flow.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.schedule

import ad.schedule.cache.AdPlaybackItem
import app.logging.TimeFormats
import kotlinx.coroutines.flow.FlowCollector

internal class ScheduleCollector(
	private val kind: Int,
	private val payload: Any,
) : FlowCollector<Any?> {

	override suspend fun emit(value: Any?) {
		when (kind) {
			0 -> {
				val viewModel = payload as ScheduleViewModel
				val item = value as AdPlaybackItem?
				if (item != null) {
					// Nothing is saved when the cached config is missing, its device id is null,
					// or sessionRepository is null.
					val device = viewModel.deviceRepository.sessionStore.loadCachedConfig()
					if (device != null) {
						val deviceId = device.deviceId
						if (deviceId != null) {
							val date = TimeFormats.currentDateString()
							val slotIndex = item.slotIndex
							viewModel.sessionRepository?.saveSlot(
								deviceId, date, slotIndex,
							)
						}
					}
				}
			}
			else -> {
				// Keeps the first value and stops the collection
				(payload as kotlin.jvm.internal.Ref.ObjectRef<Any?>).element = value
				throw kotlinx.coroutines.flow.internal.AbortFlowException(this)
			}
		}
	}
}
