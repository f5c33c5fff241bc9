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
				val self = payload as PlayerActivity
				val container = (self.application as DoohApplication).container
				return ScheduleViewModelFactory(
					container.scheduleManager,
					container.api,
					container.lastSlotStore,
				)
			}
			else -> {
				val self = payload as OrientationSetupActivity
				// Display.getDisplay is API 30+; older versions fall back to the deprecated
				// defaultDisplay.
				return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					val d = self.display
					// Treats a missing display or a square screen as landscape, so the result is
					// true unless height exceeds width.
					d == null || d.mode.physicalWidth >= d.mode.physicalHeight
				} else {
					@Suppress("DEPRECATION")
					val w = self.windowManager.defaultDisplay
					w == null || w.mode.physicalWidth >= w.mode.physicalHeight
				}
			}
		}
	}
}
