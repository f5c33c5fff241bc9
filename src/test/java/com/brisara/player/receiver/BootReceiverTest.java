package com.brisara.player.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.brisara.player.service.HeartbeatService;
import com.brisara.player.ui.setup.OrientationSetupActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** Boot start (issue 7): the boot broadcast starts the heartbeat service, which opens the launcher. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BootReceiverTest {
    @Test
    public void bootStartsTheServiceThenTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // idle runs the receiver's queued work without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(HeartbeatService.class.getName(), service.getComponent().getClassName());
        // The action marks the start as coming from boot.
        assertEquals("com.brisara.player.action.LAUNCH_FROM_BOOT", service.getAction());

        Robolectric.buildService(HeartbeatService.class, service).create().startCommand(0, 1);
        // The launcher is not opened inside startCommand. It waits on the looper.
        assertNull(shadowOf(app).peekNextStartedActivity());
        // The launch is queued with a delay that falls within 100 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(OrientationSetupActivity.class.getName(), launcher.getComponent().getClassName());
    }

    @Test
    public void vendorBootBroadcastsStartTheServiceAndTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // A non-standard boot action also starts the service with the same boot action.
        app.sendBroadcast(new Intent("android.intent.action.QUICKBOOT_POWERON"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.brisara.player.action.LAUNCH_FROM_BOOT", shadowOf(app).getNextStartedService().getAction());

        // The running service's wake receiver takes the vendor's boot broadcast as a wake event.
        Robolectric.buildService(HeartbeatService.class).create();
        app.sendBroadcast(new Intent("mitv.action.STR_BOOT_COMPLETED"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(OrientationSetupActivity.class.getName(), launcher.getComponent().getClassName());
    }
}
