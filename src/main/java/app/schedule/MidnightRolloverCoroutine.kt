/*
 * Runs one of three suspending jobs for a ScheduleViewModel, chosen by caseId. Case 0 starts the
 * playback controller's refresh in the view-model scope. Case 1 waits for the next IST midnight,
 * forces a schedule refresh and relaunches itself as the view model's refreshJob. Any other case
 * collects playbackState into a slot-saving ScheduleCollector.
 */
package app.schedule

import ad.schedule.cache.ScheduleRefreshGate
import android.util.Log
import androidx.lifecycle.viewModelScope
import app.network.ServerClock
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.TimeZone

internal class MidnightRolloverCoroutine(
	private val caseId: Int,
	private val viewModel: ScheduleViewModel,
) {
	suspend fun run() {
		when (caseId) {
			0 -> viewModel.playbackController.scheduleRefresh(viewModel.viewModelScope)
			1 -> {
				val ist = TimeZone.getTimeZone("Asia/Kolkata")
				val now = Calendar.getInstance(ist)
				// Server time, not device time: ServerClock.serverOffsetMs corrects a skewed device
				// clock before computing the next midnight.
				val serverNowMs =
					System.currentTimeMillis() + ServerClock.serverOffsetMs.get()
				now.timeInMillis = serverNowMs

				// Targets 00:00:05 IST on the next day: at 23:59:50 server time this gives a 15 s
				// delay, and at 00:00:02 it gives almost 24 h.
				val nextMidnight = Calendar.getInstance(ist).apply {
					timeInMillis = now.timeInMillis
					add(Calendar.DAY_OF_YEAR, 1)
					set(Calendar.HOUR_OF_DAY, 0)
					set(Calendar.MINUTE, 0)
					set(Calendar.SECOND, 5)
					set(Calendar.MILLISECOND, 0)
				}

				// The wait is floored at one second, so it is never zero or negative.
				val delayMs = (nextMidnight.timeInMillis - now.timeInMillis)
					.coerceAtLeast(1000L)
				Log.d(
					"DoohSchedule",
					"Midnight refresh scheduled in ${delayMs / 1000}s",
				)
				delay(delayMs)

				Log.i(
					"DoohSchedule",
					"IST midnight reached, triggering day rollover refresh",
				)
				ScheduleRefreshGate.forceRefresh("day_rollover")
				// Replaces the stored job with a fresh case-1 coroutine so the rollover repeats
				// each night.
				viewModel.refreshJob?.cancel()
				viewModel.refreshJob = viewModel.viewModelScope.launch {
					MidnightRolloverCoroutine(1, viewModel).run()
				}
			}
			else -> viewModel.playbackState.collect(
				ScheduleCollector(0, viewModel),
			)
		}
	}
}
