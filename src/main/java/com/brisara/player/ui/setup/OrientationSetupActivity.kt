/*
 * Takes a display through up to three screens that share one layout: an overlay-permission prompt,
 * a landscape/portrait choice and, for portrait on a landscape panel, a choice of which side is
 * up. Each screen switch toggles the visibility of three step containers, resets the header texts
 * and the two step flags, and posts focus to that screen's first control. A final choice builds a
 * Device, saves it through the application container's lastSlotStore, then navigateNext opens the
 * player when a session exists or login otherwise, and finishes. Focus and key listeners make
 * every choice reachable with the D-pad and Enter.
 */
package com.brisara.player.ui.setup

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Display
import android.view.KeyEvent
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.brisara.player.DoohApplication
import com.brisara.player.R
import com.brisara.player.databinding.ActivityOrientationSetupBinding
import com.brisara.player.ui.login.LoginActivity
import com.brisara.player.ui.player.PlayerActivity
import app.device.Device
import app.device.PortraitSide
import app.device.Orientation
import androidx.activity.ComponentActivity
import androidx.lifecycle.HeartbeatSetupCoroutine
import kotlinx.coroutines.launch
import app.login.listeners.LoginBackPressCallback
import styling.ViewStyler

/**
 * Display orientation picker shown before the login or player screen.
 */
class OrientationSetupActivity : ComponentActivity() {

    lateinit var binding: ActivityOrientationSetupBinding
    /**
     * Because it is lazy, it is first read in showDirectionStep, after onCreate has set
     * requestedOrientation, so it is true only when onCreate chose landscape (physical width not
     * less than height, or no display mode).
     */
    private val isLandscapePanel by lazy {
        // Only a landscape panel needs to know which way it is turned for portrait content
        requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }
    /**
     * Set by applyOrientationResult and never cleared here, so repeated clicks or key repeats
     * during the save start only one save and one navigation.
     */
    private var isApplyingOrientation = false
    /**
     * True only while the side-choice step is shown; showDirectionStep sets it, while
     * showOrientationStep and the permission branch in onCreate clear it.
     */
    @JvmField var isDirectionStep = false
    /**
     * Set just before the overlay settings screen opens; onResume clears it, so only a return from
     * that screen re-runs the state check.
     */
    private var isAwaitingOverlayResult = false
    /**
     * True only while the overlay-permission step is shown; cleared whenever another step is
     * shown.
     */
    @JvmField var isPermissionStep = false

    companion object {
        private const val INITIAL_STATE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewStyler.applyWindowStyle(window)

        // Respect physical display orientation for the picker itself
        val display: Display? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            @Suppress("DEPRECATION")
            this.display
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay
        }
        // The mode can be null, which falls through to landscape. For example, a physical
        // 1080x1920 panel gets portrait, while 1920x1080 or 1080x1080 gets landscape, because
        // equal sides are not "less than". The value is assigned only when it differs from the
        // current request.
        val mode = display?.mode
        if (mode != null && mode.physicalWidth < mode.physicalHeight) {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } else if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        // The layout is inflated only after the orientation request has been settled.
        binding = ActivityOrientationSetupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ViewStyler.applyTextStyle(binding.orientationTitle)

        // Both buttons are made focusable in touch mode so that D-pad focus, the focus animation
        // and the later requestFocus calls work on them.
        for (button in listOf(binding.directionBackButton, binding.permissionButton)) {
            button.isFocusable = true
            button.isFocusableInTouchMode = true
            button.isClickable = true
            button.setOnFocusChangeListener { view, hasFocus ->
                ViewStyler.animateViewFocus(view, hasFocus = hasFocus)
            }
        }
        binding.permissionButton.setOnClickListener {
            requestOverlayPermission()
        }

        // Only ACTION_DOWN is handled. Returning true consumes Down and Back, so Back pressed on
        // this button moves focus instead of reaching onBackPressedDispatcher.
        binding.permissionButton.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        requestOverlayPermission(); true
                    }

                    KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_BACK -> {
                        binding.directionBackButton.requestFocus(); true
                    }

                    else -> false
                }
            } else false
        }

        binding.directionBackButton.setOnClickListener {
            showOrientationStep()
        }

        // Card highlight follows focus rather than clicks, so moving the D-pad between the two
        // cards switches which one is drawn as selected.
        binding.landscapeCard.setOnFocusChangeListener { card, hasFocus ->
            updateCardSelection(isLandscape = true, isSelected = hasFocus)
            ViewStyler.animateCardFocus(card, hasFocus)
        }
        binding.portraitCard.setOnFocusChangeListener { card, hasFocus ->
            updateCardSelection(isLandscape = false, isSelected = hasFocus)
            ViewStyler.animateCardFocus(card, hasFocus)
        }

        // Landscape is saved at once with no side. Portrait goes through showDirectionStep, which
        // may skip the side question.
        binding.landscapeCard.setOnClickListener { applyOrientationResult(Device(Orientation.LANDSCAPE)) }
        binding.portraitCard.setOnClickListener { showDirectionStep() }

        // Center/Enter key-down applies landscape, and Right moves focus to the portrait card.
        // Key-up events and other keys return false, leaving them to default view handling.
        binding.landscapeCard.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN &&
                (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
            ) {
                applyOrientationResult(
                    Device(
                        Orientation.LANDSCAPE,
                    ),
                )
                true
            } else if (event.action != KeyEvent.ACTION_DOWN) {
                false
            } else {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    binding.portraitCard.requestFocus()
                    true
                } else {
                    keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                }
            }
        }
        // Mirrors the landscape card: Center/Enter key-down opens the side choice, and Left moves
        // focus back to the landscape card.
        binding.portraitCard.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN &&
                (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
            ) {
                showDirectionStep()
                true
            } else if (event.action != KeyEvent.ACTION_DOWN) {
                false
            } else {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    binding.landscapeCard.requestFocus()
                    true
                } else {
                    keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                }
            }
        }

        val leftCardCheckmark = binding.leftCardCheckmark
        val rightCardCheckmark = binding.rightCardCheckmark

        // Each checkmark is shown only while its side card holds focus.
        binding.leftSideCard.setOnFocusChangeListener { _, hasFocus ->
            leftCardCheckmark.isVisible = hasFocus
        }

        binding.rightSideCard.setOnFocusChangeListener { _, hasFocus ->
            rightCardCheckmark.isVisible = hasFocus
        }

        binding.leftSideCard.setOnClickListener {
            applyOrientationResult(Device(Orientation.PORTRAIT, PortraitSide.TOP_LEFT))
        }

        binding.rightSideCard.setOnClickListener {
            applyOrientationResult(Device(Orientation.PORTRAIT, PortraitSide.TOP_RIGHT))
        }

        // Only Enter is matched here. DPAD_CENTER returns false, leaving it to default view
        // handling and the click listener.
        binding.leftSideCard.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> {
                    applyOrientationResult(Device(Orientation.PORTRAIT, PortraitSide.TOP_LEFT))
                    true
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    binding.rightSideCard.requestFocus()
                    true
                }

                else -> false
            }
        }

        binding.rightSideCard.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> {
                    applyOrientationResult(Device(Orientation.PORTRAIT, PortraitSide.TOP_RIGHT))
                    true
                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    binding.leftSideCard.requestFocus()
                    true
                }

                else -> false
            }
        }

        // Center/Enter returns to the orientation step. Up and Back move focus to the left side
        // card and are consumed.
        binding.directionBackButton.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) {
                return@setOnKeyListener false
            }
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    showOrientationStep(); true
                }

                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_BACK -> {
                    binding.leftSideCard.requestFocus(); true
                }

                else -> false
            }
        }

        // The callback is registered with this activity as lifecycle owner, so it stays tied to
        // this activity's lifecycle.
        onBackPressedDispatcher.addCallback(this, LoginBackPressCallback(this, 1))

        // On API 29+ without the overlay permission, ask for it first; otherwise go straight to the state check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(this)) {
            // Permission step: both flags are updated, all three header texts are replaced, and
            // only the permission container is made visible.
            isPermissionStep = true
            isDirectionStep = false
            binding.orientationTitle.setText(R.string.permission_title)
            ViewStyler.applyTextStyle(binding.orientationTitle)
            binding.orientationSubtitle.setText(R.string.permission_subtitle)
            binding.orientationFooter.setText(R.string.permission_footer)
            binding.orientationStep.isVisible = false
            binding.directionStep.isVisible = false
            binding.permissionStep.isVisible = true

            // Request initial focus after view is fully laid out
            binding.permissionButton.post {
                binding.permissionButton.requestFocus()
            }
        } else {
            launchStateCheck()
        }
    }

    /**
     * setIntent makes the new intent the one that getIntent returns. The state check then runs
     * again without passing through the permission gate in onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        launchStateCheck()
    }

    override fun onResume() {
        super.onResume()
        // The flag is consumed once. On API 29+ with overlays still denied, the permission step
        // stays on screen; otherwise the state check runs.
        if (isAwaitingOverlayResult) {
            isAwaitingOverlayResult = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(this)) return
            launchStateCheck()
        }
    }

    /** Continues to the player when a session exists, otherwise to login. */
    fun navigateNext() {
        // Prevents a second navigation once finish has been called, for example by two callers
        // racing.
        if (isFinishing) return
        val doohApplication = application as DoohApplication
        // The session is read once. When it is non-null, the player intent uses SINGLE_TOP and
        // REORDER_TO_FRONT so an existing player instance is brought forward. Login uses
        // CLEAR_TOP. Both paths then finish this screen.
        if (doohApplication.container.session.value != null) {
            val intent = Intent(this, PlayerActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
        } else {
            val intent = Intent(this, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }
        finish()
    }

    private fun launchStateCheck() {
        // The coroutine runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        // It builds HeartbeatSetupCoroutine with this activity and invokes it with the launched
        // coroutine's scope.
        lifecycleScope.launch {
            HeartbeatSetupCoroutine(this@OrientationSetupActivity, 2)(this)
        }
    }

    /**
     * On a portrait-native panel no side question is asked. For example, on a 1080x1920 panel
     * onCreate requested portrait, so isLandscapePanel is false and Device(PORTRAIT, TOP_LEFT) is
     * saved directly.
     */
    private fun showDirectionStep() {
        if (isLandscapePanel) {
            isDirectionStep = true
            isPermissionStep = false
            binding.orientationTitle.setText(R.string.orientation_direction_title)
            ViewStyler.applyTextStyle(binding.orientationTitle)
            binding.orientationSubtitle.setText(R.string.orientation_direction_subtitle)
            binding.orientationFooter.setText(R.string.orientation_direction_footer)
            binding.orientationStep.isVisible = false
            binding.directionStep.isVisible = true
            binding.permissionStep.isVisible = false
            // Posting defers focus until the newly visible container has been laid out.
            binding.leftSideCard.post {
                binding.leftSideCard.requestFocus()
            }
        } else {
            applyOrientationResult(Device(Orientation.PORTRAIT, PortraitSide.TOP_LEFT))
        }
    }

    /**
     * Opens the system overlay settings for this package through a "package:" URI. The flag set
     * first lets onResume react when the user comes back.
     */
    private fun requestOverlayPermission() {
        isAwaitingOverlayResult = true
        startActivity(
            Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                "package:$packageName".toUri(),
            ),
        )
    }

    private fun applyOrientationResult(device: Device) {
        if (isApplyingOrientation) return
        isApplyingOrientation = true
        // navigateNext runs only after saveMount returns within the coroutine, so the next screen
        // starts after the save.
        lifecycleScope.launch {
            (application as DoohApplication).container.lastSlotStore.saveMount(device)
            navigateNext()
        }
    }

    /**
     * Public entry back to the first choice, used by the direction step's back button. It resets
     * both flags and posts focus to the landscape card.
     */
    fun showOrientationStep() {
        isDirectionStep = false
        isPermissionStep = false
        binding.orientationTitle.setText(R.string.orientation_title)
        ViewStyler.applyTextStyle(binding.orientationTitle)
        binding.orientationSubtitle.setText(R.string.orientation_subtitle)
        binding.orientationFooter.setText(R.string.orientation_footer)
        binding.orientationStep.isVisible = true
        binding.directionStep.isVisible = false
        binding.permissionStep.isVisible = false
        binding.landscapeCard.post {
            binding.landscapeCard.requestFocus()
        }
    }

    /**
     * Colours are resolved on every call. For example, moving focus from landscape to portrait
     * fires this twice: landscape with false (dark icon, primary text, unchecked radio), then
     * portrait with true (light icon, accent text, checked radio).
     */
    private fun updateCardSelection(isLandscape: Boolean, isSelected: Boolean) {
        val accentColor = getColor(R.color.brand_accent)
        val primaryTextColor = getColor(R.color.text_primary)

        if (isLandscape) {
            binding.landscapeIcon.setImageResource(
                if (isSelected) R.drawable.ic_orientation_landscape else R.drawable.ic_orientation_landscape_dark,
            )
            binding.landscapeLabel.setTextColor(if (isSelected) accentColor else primaryTextColor)
            binding.landscapeRadio.setImageResource(
                if (isSelected) R.drawable.ic_radio_checked else R.drawable.ic_radio_unchecked,
            )
        } else {
            binding.portraitIcon.setImageResource(
                if (isSelected) R.drawable.ic_orientation_portrait else R.drawable.ic_orientation_portrait_dark,
            )
            binding.portraitLabel.setTextColor(if (isSelected) accentColor else primaryTextColor)
            binding.portraitRadio.setImageResource(
                if (isSelected) R.drawable.ic_radio_checked else R.drawable.ic_radio_unchecked,
            )
        }
    }
}
