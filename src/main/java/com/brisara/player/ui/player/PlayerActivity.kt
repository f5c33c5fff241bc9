/*
 * A full-screen signage player activity: it builds its view binding from the inflated layout,
 * loads the schedule and hands the player view to a MediaRequest that drives playback. onCreate
 * starts the schedule load and three launch coroutines, and it registers a session listener with
 * the realtime client. onStart and onStop pair up: the first starts HeartbeatService, registers
 * the network receiver and starts view-model work, while the second undoes each step and stops the
 * schedule cache. The lifecycle methods share binding, playbackController, viewModel.scheduleCache
 * and RelaunchFlags.playerLaunched.
 */
package com.brisara.player.ui.player

import a.ServiceStarter
import a2.IndexedRunnable
import com.brisara.player.databinding.ActivityPlayerBinding
import android.app.ActivityManager
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.ui.PlayerView
import ad.schedule.cache.MediaRequest
import com.brisara.player.DoohApplication
import com.brisara.player.R
import com.brisara.player.service.HeartbeatService
import app.wrap.LambdaWrapper
import app.heartbeat.PlayerStopHook
import app.schedule.NetworkAvailableReceiver
import app.schedule.PlayerLaunchTask
import app.schedule.ScheduleLoader
import app.schedule.ScheduleViewModel
import app.schedule.SwitchLambda
import app.schedule.ActivityValueSupplier
import app.schedule.ViewModelLaunchTask
import kotlinx.coroutines.launch
import app.launch.RelaunchFlags
import listeners.PlayerSessionListener

class PlayerActivity : ComponentActivity() {

    /**
     * Runs on the main looper; any pending hideOverlayTask posts on it are removed in onResume and
     * onDestroy.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    lateinit var binding: ActivityPlayerBinding
    /**
     * Set in onCreate and cleared in onDestroy after the player is released, so the later ?. calls
     * do nothing once it is null.
     */
    var playbackController: MediaRequest? = null
    var wasStopped = false
    /**
     * Cleared by hideStorageOverlay, so it stays false after any showLoading call.
     */
    var storageShown = false
    val hideOverlayTask = IndexedRunnable(6, this)
    /**
     * Registered with LocalBroadcastManager in onStart for the NETWORK_AVAILABLE action and
     * unregistered in onStop, so it only hears broadcasts while started.
     */
    val networkListener = NetworkAvailableReceiver(0, this)
    /**
     * onDestroy removes it with compareAndSet, so it clears the slot only if this exact instance
     * is still there, and a listener set by a newer activity survives.
     */
    val sessionListener = PlayerSessionListener(this)
    val viewModel: ScheduleViewModel by viewModels()

    // The four-argument ScheduleViewModel comes from its factory.
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ActivityValueSupplier(0, this)() as ViewModelProvider.Factory

    // Swallow back/escape keys so the player cannot be left with the remote.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only the down event is consumed; the matching up event still goes to super.
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_ESCAPE ->
                    return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    // Loads the schedule; the stored session is passed along when there is one.
    fun loadSchedule() {
        var container = (application as DoohApplication).container
        val session = container.session.value
        // The session is read once per call, so a session stored later is only picked up on the
        // next loadSchedule.
        if (session != null)
            lifecycleScope.launch(block = ScheduleLoader(container, session, this, null))
        else
            lifecycleScope.launch(block = ScheduleLoader(container, this, null))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Window flags are applied again, as the new configuration can reset them.
        ServiceStarter.applyWindowFlags(this)
        // Hide the system bars again for the new configuration.
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // Only reload once the views are bound.
        if (::binding.isInitialized) loadSchedule()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Marks that the player activity has been created.
        RelaunchFlags.playerLaunched = true
        // Flags are applied before any content view is set.
        ServiceStarter.applyWindowFlags(this)
        val rootView = layoutInflater.inflate(R.layout.activity_player, null, false)
        // Each required view is looked up by ID, and a missing one throws a NullPointerException
        // that names its resource.
        val errorMessage = ServiceStarter.findChildViewById(rootView, R.id.playerErrorMessage) as TextView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.playerErrorMessage)))
        // The idle logo, idle subtitle and progress bar are only checked to exist; the binding
        // does not keep them.
        if (ServiceStarter.findChildViewById(rootView, R.id.playerIdleLogo) as ImageView? == null) throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.playerIdleLogo)))
        val idleOverlay = ServiceStarter.findChildViewById(rootView, R.id.playerIdleOverlay) as FrameLayout?
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.playerIdleOverlay)))
        if (ServiceStarter.findChildViewById(rootView, R.id.playerIdleSubtitle) as TextView? == null) throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.playerIdleSubtitle)))
        val idleTitle = ServiceStarter.findChildViewById(rootView, R.id.playerIdleTitle) as TextView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.playerIdleTitle)))
        val loadingMessage = ServiceStarter.findChildViewById(rootView, R.id.playerLoadingMessage) as TextView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.playerLoadingMessage)))
        val loadingOverlay = ServiceStarter.findChildViewById(rootView, R.id.playerLoadingOverlay) as FrameLayout?
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.playerLoadingOverlay)))
        val mediaUnavailableOverlay = ServiceStarter.findChildViewById(rootView, R.id.playerMediaUnavailableOverlay) as FrameLayout?
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.playerMediaUnavailableOverlay)))
        if (ServiceStarter.findChildViewById(rootView, R.id.playerProgress) as ProgressBar? == null) throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.playerProgress)))
        val storageOverlay = ServiceStarter.findChildViewById(rootView, R.id.playerStorageOverlay) as FrameLayout?
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.playerStorageOverlay)))
        val boundPlayerView = ServiceStarter.findChildViewById(rootView, R.id.playerView) as PlayerView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.playerView)))
        // The layout root must be a FrameLayout, or this cast throws ClassCastException.
        val root = rootView as FrameLayout
        binding = ActivityPlayerBinding(root, errorMessage, idleOverlay, idleTitle, loadingMessage, loadingOverlay, mediaUnavailableOverlay, storageOverlay, boundPlayerView)

        setContentView(root)
        // binding is set before this call, so from now on onConfigurationChanged passes its guard
        // and reloads too.
        loadSchedule()

        val playerView = binding.playerView
        val onPlaybackError = SwitchLambda(0, this)
        val onItemShown = LambdaWrapper(1, this)
        // The controller gets the bound player view plus two callbacks built from this activity.
        playbackController = MediaRequest(this, playerView, onPlaybackError, onItemShown)
        // The loading overlay is shown before any launch task runs, which also hides the error,
        // media-unavailable and storage views.
        showLoading(getString(R.string.player_schedule_loading))
        // The three tasks differ only by selector (4, 1, 2) and run in lifecycleScope, so they are
        // cancelled when the activity is destroyed.
        lifecycleScope.launch(block = PlayerLaunchTask(this, null, 4))
        lifecycleScope.launch(block = PlayerLaunchTask(this, null, 1))
        lifecycleScope.launch(block = PlayerLaunchTask(this, null, 2))
        // A SESSION_RELEASED push closes this screen (AppTaskCoroutine task 3).
        (application as DoohApplication).container.realtimeClient.pendingListener.set(sessionListener)
    }

    override fun onDestroy() {
        // Any pending hide task is dropped so it cannot touch views after destroy.
        mainHandler.removeCallbacks(hideOverlayTask)
        // The heartbeat service stops only on a real finish; a destroy for recreation leaves it
        // running.
        if (isFinishing) stopService(Intent(this, HeartbeatService::class.java))
        // The player is released before the reference is cleared; a second destroy finds null and
        // skips this.
        playbackController?.player?.release()
        playbackController = null
        (application as DoohApplication).container.realtimeClient.pendingListener.compareAndSet(sessionListener, null)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mainHandler.removeCallbacks(hideOverlayTask)
        ServiceStarter.applyWindowFlags(this)
    }

    override fun onStart() {
        super.onStart()
        // The service is started on every start; onStop may have sent it a pause action in
        // between.
        ServiceStarter.startServiceCompat(this, Intent(this, HeartbeatService::class.java))
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(networkListener, IntentFilter("com.brisara.player.action.NETWORK_AVAILABLE"))
        val model = viewModel
        // This runs in viewModelScope, so it outlives activity recreation, and each onStart
        // launches another one.
        model.viewModelScope.launch(block = ViewModelLaunchTask(model, null, 0))
        viewModel.onActivityStarted()
    }

    override fun onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkListener)
        try {
            // Lock task mode is left only when the activity stops without finishing, for example
            // when it moves to the background.
            if (!isFinishing) {
                val activityManager = getSystemService(ActivityManager::class.java)
                if (activityManager != null && activityManager.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE) {
                    stopLockTask()
                }
            }
        } catch (e: SecurityException) {
            // Leaving lock task mode may be refused; the activity stops regardless.
        }
        PlayerStopHook.onPlayerStopped()
        val cache = viewModel.scheduleCache
        // The stopped flag makes this run once: the generation counter goes up by one and the
        // running job is cancelled. A second onStop finds stopped true and changes nothing.
        if (!cache.stopped) {
            cache.stopped = true
            cache.generation += 1L
            cache.job?.cancel()
            cache.job = null
        }
        // The player is paused, not released, so it can go on if the activity starts again.
        playbackController?.player?.pause()
        // Example: with playerLaunched true, moving to the background sends PAUSE_HEARTBEATS.
        // Calling finish(), or a false flag, stops the service and the realtime client instead.
        if (!isFinishing && RelaunchFlags.playerLaunched) {
            val intent = Intent(this, HeartbeatService::class.java)
            intent.action = "com.brisara.player.action.PAUSE_HEARTBEATS"
            ServiceStarter.startServiceCompat(this, intent)
        } else {
            stopService(Intent(this, HeartbeatService::class.java))
            (application as DoohApplication).container.realtimeClient.stop()
        }
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Bars shown by a swipe are transient, so they are hidden again each time focus returns.
        if (hasFocus) {
            val insetsController = WindowCompat.getInsetsController(window, window.decorView)
            insetsController.hide(WindowInsetsCompat.Type.systemBars())
            insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    fun hideMediaUnavailable() {
        binding.playerMediaUnavailableOverlay.visibility = View.GONE
    }

    fun hideStorageOverlay() {
        binding.playerStorageOverlay.visibility = View.GONE
        storageShown = false
    }

    /**
     * Also keeps the screen on by adding FLAG_KEEP_SCREEN_ON to the window.
     */
    fun showLoading(message: String) {
        binding.playerLoadingOverlay.visibility = View.VISIBLE
        binding.playerLoadingMessage.text = message
        binding.playerErrorMessage.visibility = View.GONE
        hideMediaUnavailable()
        hideStorageOverlay()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
