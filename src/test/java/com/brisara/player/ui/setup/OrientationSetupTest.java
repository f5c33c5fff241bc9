package com.brisara.player.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import app.device.DataStoreKt;
import app.device.Device;
import app.device.DeviceSessionStore;
import app.device.DeviceSettingsRepository;
import app.device.Orientation;
import app.device.PortraitSide;
import com.brisara.player.DoohApplication;
import com.brisara.player.Stores;
import com.brisara.player.service.LoggedIn;
import com.brisara.player.ui.login.LoginActivity;
import com.brisara.player.ui.player.PlayerActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/** A landscape TV panel, so the portrait choice asks for the mount side. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class OrientationSetupTest {
    private static final int ENTER = KeyEvent.KEYCODE_ENTER;
    private static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
    private final DoohApplication app = (DoohApplication) RuntimeEnvironment.getApplication();

    /**
     * Runs before and after, so no test sees a mount or session left by another.
     */
    @Before
    @After
    public void noMountNoSession() throws Exception {
        LoggedIn.logOut(app);
        // The cleared session's teardown runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle(); // a cleared session also ends the realtime link
        // Granted by default so the permission step is skipped; the permission test turns it off
        // itself.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void eachMountChosenByRemoteIsSavedAndLeadsToLogin() throws Exception {
        // Key sequences as the remote sends them. The second one ends on the portrait top-right
        // mount.
        Object[][] choices = {
            {new int[] {ENTER}, new Device(Orientation.LANDSCAPE)},
            {new int[] {RIGHT, ENTER, RIGHT, ENTER}, new Device(Orientation.PORTRAIT, PortraitSide.TOP_RIGHT)},
        };
        for (Object[] choice : choices) {
            // The mount is cleared between choices so the picker appears again.
            Stores.edit(DataStoreKt.getMountOrientationDataStore(app), p -> p.clear());
            OrientationSetupActivity activity = launch().get();
            Stores.await("orientation step", 0, () -> activity.getBinding().orientationStep.isShown());
            for (int key : (int[]) choice[0]) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                // Idle after each key so the next key reaches the step the last one opened.
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
            assertEquals(choice[1], Stores.call(c -> app.container.getLastSlotStore().loadMount(c)));
        }
    }

    @Test
    public void storedSessionRebuildsMountAndOpensPlayerSavedMountSkipsPicker() throws Exception {
        Stores.edit(DeviceSessionStore.getDataStore(app), p -> {
            p.set(DeviceSettingsRepository.deviceIdKey, "dev-shop-0002");
            p.set(DeviceSettingsRepository.deviceTokenKey, "token-1");
            p.set(DeviceSettingsRepository.maxImageBytesKey, 5_000_000L);
            p.set(DeviceSettingsRepository.maxVideoBytesKey, 50_000_000L);
            p.set(DeviceSettingsRepository.orientationKey, "portrait");
        });
        // The session is written straight to the store and then loaded, as it would be from an
        // earlier login.
        Stores.call(c -> app.container.getDeviceSettings().syncConfig(c));
        OrientationSetupActivity withSession = launch().get();
        assertEquals(PlayerActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertFalse(withSession.getBinding().orientationStep.isShown());
        // The mount is rebuilt from the session's orientation alone, with the one-argument
        // portrait Device.
        assertEquals(new Device(Orientation.PORTRAIT), Stores.call(c -> app.container.getLastSlotStore().loadMount(c)));

        // The mount saved above remains, so without a session setup still skips the picker and
        // goes to login.
        Stores.call(c -> app.container.getDeviceSettings().clearDeviceState(c));
        OrientationSetupActivity noSession = launch().get();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertFalse(noSession.getBinding().orientationStep.isShown());
    }

    @Test
    public void overlayPermissionStepComesFirstAndLeavesOnceGranted() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<OrientationSetupActivity> controller = launch();
        OrientationSetupActivity activity = controller.get();
        assertTrue(activity.getBinding().permissionStep.isShown());
        assertFalse(activity.getBinding().orientationStep.isShown());

        activity.getBinding().permissionButton.performClick();
        Intent settings = nextScreen();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Back from settings without the permission: the step stays.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getBinding().permissionStep.isShown());

        activity.getBinding().permissionButton.performClick();
        // Consumes the second settings intent so that it isn't left for a later peek.
        nextScreen();
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        Stores.await("orientation step", 0, () -> activity.getBinding().orientationStep.isShown());
        assertFalse(activity.getBinding().permissionStep.isShown());
    }

    private ActivityController<OrientationSetupActivity> launch() {
        // The launcher's intent, so setup starts as it does on the device.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(OrientationSetupActivity.class, intent).setup();
    }

    private Intent nextScreen() throws Exception {
        Stores.await("next screen", 0, () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }
}
