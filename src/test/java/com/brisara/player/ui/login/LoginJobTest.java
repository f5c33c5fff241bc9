package com.brisara.player.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import androidx.datastore.preferences.core.Preferences;
import app.device.Device;
import app.device.DeviceSessionStore;
import app.device.DeviceSettingsRepository;
import app.device.Orientation;
import app.device.Session;
import com.brisara.player.DoohApplication;
import com.brisara.player.StandIn;
import com.brisara.player.Stores;
import com.brisara.player.service.LoggedIn;
import com.brisara.player.ui.player.PlayerActivity;
import com.brisara.player.ui.setup.OrientationSetupActivity;
import form.LoginFormBinding;
import java.io.File;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlinx.coroutines.flow.FlowKt;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The login job and the error-log dialog, from a saved landscape mount, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginJobTest {
    private final DoohApplication app = (DoohApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * Runs the after-hook first, so each test starts with only a landscape mount whatever the last
     * test left.
     */
    @Before
    public void landscapeMountNoSession() throws Exception {
        noMountNoSession();
        Stores.call(c -> app.container.getLastSlotStore().saveMount(new Device(Orientation.LANDSCAPE), c));
    }

    @After
    public void noMountNoSession() throws Exception {
        LoggedIn.logOut(app);
    }

    @Test
    public void credentialByRemoteIsCheckedByServerStoredEncryptedAndOpensPlayerBackReturnsToSetup() throws Exception {
        LoginActivity activity = launch();
        // Each refusal keeps the form on screen. The secondary button shows only for the
        // orientation mismatch.
        assertError(activity, "", "Enter the device credential from admin inventory.", false);
        assertError(activity, "NOPE-9999", "Invalid device credential.", false);
        assertError(activity, "SHOP-0002", "This credential belongs to a portrait screen. Select portrait setup.", true);

        submit(activity, "LOBBY-0001");
        assertEquals(PlayerActivity.class.getName(), nextScreen().getComponent().getClassName());
        Session session = app.container.getSession().getValue();
        assertEquals("dev-lobby-0001", session.deviceId);
        Preferences stored = Stores.call(c -> FlowKt.first(DeviceSessionStore.getDataStore(app).getData(), c));
        String storedToken = stored.get(DeviceSettingsRepository.deviceTokenKey);
        // The stored value carries the ks1: prefix and never holds the session's token in plain
        // text.
        assertTrue(storedToken.startsWith("ks1:"));
        assertFalse(storedToken.contains(session.deviceToken));

        // Back from a fresh login screen drops the saved mount and returns to setup.
        LoginActivity again = launch();
        again.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(OrientationSetupActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertNull(Stores.call(c -> app.container.getLastSlotStore().loadMount(c)));
    }

    @Test
    public void uncaughtMainThreadErrorIsLoggedShownInDialogAndCleared() throws Exception {
        new Handler(Looper.getMainLooper()).post(() -> {
            throw new IllegalStateException("boom on main");
        });
        try {
            // Robolectric rethrows the posted task's exception from idle() here instead of ending
            // the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (IllegalStateException e) {
            // As the platform does: the thread's handler (the app's CrashHandler) gets the error.
            Thread main = Looper.getMainLooper().getThread();
            main.getUncaughtExceptionHandler().uncaughtException(main, e);
        }
        // The crash log is kept in the no-backup directory.
        File log = new File(app.getNoBackupFilesDir(), "error_log.txt");
        assertTrue(FilesKt.readText(log, Charsets.UTF_8).contains("boom on main"));

        LoginActivity activity = launch();
        // The MENU key opens the error-log dialog.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(dialog.getMessage().toString().contains("boom on main"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete happens after the click, so the looper has to run before the file is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(log.exists());
    }

    private LoginActivity launch() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The mount loads asynchronously, and the form's checks depend on it.
        Stores.await("mount loaded", 0, () -> activity.getMountChoice() != null);
        return activity;
    }

    private static void submit(LoginActivity activity, String credential) {
        LoginFormBinding form = activity.getForm();
        form.credentialInput.setText(credential);
        form.loginButton.performClick();
    }

    private static void assertError(LoginActivity activity, String credential, String message, boolean secondary)
            throws Exception {
        LoginFormBinding form = activity.getForm();
        submit(activity, credential);
        // Waits for the exact text as well as visibility, because the previous error may still be
        // on screen.
        Stores.await(message, 0, () -> form.errorText.isShown() && message.equals(form.errorText.getText().toString()));
        assertEquals(secondary, form.secondaryButton.getVisibility() == View.VISIBLE);
    }

    private Intent nextScreen() throws Exception {
        // Peek first so that waiting doesn't consume the intent that get() then returns.
        Stores.await("next screen", 0, () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }
}
