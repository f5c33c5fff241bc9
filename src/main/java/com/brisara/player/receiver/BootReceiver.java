package com.brisara.player.receiver;

import androidx.core.content.ContextCompat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brisara.player.service.HeartbeatService;


import kotlin.jvm.internal.Intrinsics;

import app.launch.RelaunchFlags;

public final class BootReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A null intent counts as having no action and is ignored.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        // Boot and package-replaced broadcasts are accepted; every other action is dropped.
        switch (action) {
            case "android.intent.action.BOOT_COMPLETED":
            case "android.intent.action.MY_PACKAGE_REPLACED":
                break;
            case "android.intent.action.QUICKBOOT_POWERON":
            case "mitv.action.STR_BOOT_COMPLETED":
                // Vendor boot broadcasts come only from the system or root: the receiver is not
                // exported, and inside onReceive no calling uid names the sender.
                break;
            default:
                return;
        }
        Log.d("BootReceiver", "Boot/wake received: " + (intent != null ? intent.getAction() : null));
        // The flag is set before the start attempt, so it stays set even when starting the service
        // fails.
        RelaunchFlags.bootReceived = true;
        // Failures are caught rather than thrown, so a failed start cannot crash the receiver.
        try {
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            Intent launchIntent = new Intent(applicationContext, HeartbeatService.class);
            launchIntent.setAction("com.brisara.player.action.LAUNCH_FROM_BOOT");
            ContextCompat.startForegroundService(applicationContext, launchIntent);
        } catch (Throwable e) {
        }
    }
}
