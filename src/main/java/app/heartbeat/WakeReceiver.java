package app.heartbeat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.RelaunchHelper;
import android.util.Log;

import com.brisara.player.service.HeartbeatService;

import kotlin.jvm.internal.Intrinsics;
import app.launch.RelaunchFlags;

public final class WakeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action;
        Intrinsics.checkNotNullParameter(context, "context");
        // Broadcasts with no intent or no action are dropped before any uid check.
        if (intent == null || (action = intent.getAction()) == null) {
            return;
        }
        // The vendor boot broadcast counts like the screen-on ones: inside onReceive no calling uid
        // names the sender.
        boolean trustedBoot = action.equals("mitv.action.STR_BOOT_COMPLETED");
        // Screen-on and user-present count as wake events from any sender, with no uid check.
        boolean isScreenOn = action.equals(Intent.ACTION_SCREEN_ON) ||
                action.equals(Intent.ACTION_USER_PRESENT);
        // Any other action sets no flag and starts nothing.
        if (!trustedBoot && !isScreenOn) {
            return;
        }
        Log.i("HeartbeatService", "Wake event received: " + action);
        // The flag is raised before the service is started.
        RelaunchFlags.wakeRequested = true;
        Context appContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
        RelaunchHelper.bringToFront(appContext);
        // Touches HeartbeatService so its static state is set up before it is started
        int initMarker = HeartbeatService.initMarker;
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        HeartbeatService.start(applicationContext);
    }
}
