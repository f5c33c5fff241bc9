/*
 * Supplies a value chosen by kind: for 0, a ScheduleViewModelFactory built from the application's
 * container, otherwise a Boolean telling whether the OrientationSetupActivity's display is at
 * least as wide as it is tall.
 */
package app.schedule

import android.os.Build
import android.view.Display
import com.brisara.player.DoohApplication
import com.brisara.player.ui.player.PlayerActivity
import com.brisara.player.ui.setup.OrientationSetupActivity

internal class ActivityValueSupplier(
	private val kind: Int,
	private val payload: Any,
) : () -> Any {

	override fun invoke(): Any {
		when (kind) {
			0 -> {
				val activity = payload as PlayerActivity
				val container = (activity.application as DoohApplication).container
				return ScheduleViewModelFactory(
					container.scheduleManager,
					container.api,
					container.lastSlotStore,
				)
			}
			else -> {
				val activity = payload as OrientationSetupActivity
				// Uses Activity.display on R and later and the deprecated default display before
				// that; a null display and equal sides both count as true, so 1920x1080 and
				// 1080x1080 each give true.
				return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					val display = activity.display
					display == null || display.mode.physicalWidth >= display.mode.physicalHeight
				} else {
					@Suppress("DEPRECATION")
					val display = activity.windowManager.defaultDisplay
					display == null || display.mode.physicalWidth >= display.mode.physicalHeight
				}
			}
		}
	}
}
