package com.brisara.player;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.brisara.player.ui.setup.OrientationSetupActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsApplicationAndLauncherThroughManifest() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DoohApplication);
        assertNotNull(((DoohApplication) app).container);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        OrientationSetupActivity activity =
                (OrientationSetupActivity) Robolectric.buildActivity(OrientationSetupActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.orientationStep).isShown() || activity.findViewById(R.id.permissionStep).isShown());
    }
}
