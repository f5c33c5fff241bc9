package android.support.v4.media.session;

import android.content.Context;
import android.content.Intent;

/**
 * Relaunch helper: brings the app's launch activity, and through it the player, to the front.
 */
public final class RelaunchHelper {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private RelaunchHelper() {
    }

    public static void bringToFront(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A package with no launcher entry has no launch intent, and then nothing is started.
        if (intent == null) {
            return;
        }
        // NEW_TASK is needed outside an activity; REORDER_TO_FRONT reuses a running instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
}
