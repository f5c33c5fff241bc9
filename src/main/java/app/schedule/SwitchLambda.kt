/*
 * A two-argument callback whose behaviour depends on kind: a playback-error handler for
 * PlayerActivity, a character search over a CharSequence, or a per-element step that checks a
 * coroutine context against a SafeCollector's collect context.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.schedule

import ad.schedule.cache.AdPlaybackItem
import ad.schedule.cache.ScheduleRefreshGate
import android.util.Log
import com.brisara.player.DoohApplication
import com.brisara.player.ui.player.PlayerActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine
import java.io.File
import kotlin.coroutines.CoroutineContext

internal class SwitchLambda(
	private val kind: Int,
	private val payload: Any,
) : (Any?, Any?) -> Any? {

	override fun invoke(p1: Any?, p2: Any?): Any? {
		when (kind) {
			0 -> {
				val activity = payload as PlayerActivity
				val item = p1 as AdPlaybackItem
				val error = p2 as String
				Log.e(
					"PlayerActivity",
					"Playback error: slot=${item.slotIndex}, error=$error",
				)
				// Deletes the failing local media file and clears the cache's failed-download
				// list, then forces a refresh tagged with the item's media id.
				File(item.localPath).delete()
				val container = (activity.application as DoohApplication).container
				container.mediaCache.failedDownloads.clear()
				ScheduleRefreshGate.forceRefresh(
					"playback_error:${item.mediaId}",
				)
				return Unit
			}
			1 -> {
				val chars = payload as CharArray
				val text = p1 as CharSequence
				val from = p2 as Int
				// Returns the first position at or after from that holds any of the chars, paired
				// with a match length of 1; for example, chars ',;' in "a;b" from 0 give (1, 1),
				// and no match gives null.
				val index = text.indexOfAny(chars, from, ignoreCase = false)
				return if (index >= 0) {
					index to 1
				} else {
					null
				}
			}
			else -> {
				// Counts context elements and checks that emissions come from the collecting coroutine
				val collector = payload as SafeCollector<*>
				var count = p1 as Int
				val element = p2 as CoroutineContext.Element
				fun hook() {
					val key = element.key
					val collectorElement = collector.collectContext[key]
					count = if (key === Job) {
						val collectorJob = collectorElement as Job?
						var parent = element as Job?
						while (parent != null && parent !== collectorJob && parent is ScopeCoroutine<*>) {
							parent = parent.parentHandle?.parent
						}
						if (parent !== collectorJob) {
							error(
								"Flow invariant is violated:\n" +
									"\t\tEmission from another coroutine is detected.\n" +
									"\t\tChild of ${parent}, expected child of ${collectorJob}.\n" +
									"\t\tFlowCollector is not thread-safe and " +
									"concurrent emissions are prohibited.\n" +
									"\t\tTo mitigate this restriction please use 'channelFlow' " +
									"builder instead of 'flow'",
							)
						}
						(collectorJob?.let { count + 1 } ?: count)
					} else {
						// A different element yields Int.MIN_VALUE, which stays negative after
						// later additions and so marks the context as mismatched.
						if (element === collectorElement) count + 1 else Int.MIN_VALUE
					}
				}
				hook()
				return count
			}
		}
	}
}
