package notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The heartbeat service's notification channel (API 26+ calls, kept out of the service's class).
 */
public final class NotificationChannelApi {
    private NotificationChannelApi() {
    }

    public static NotificationChannel createChannel(String name) {
        // Fixed id: notifications must use this same id to be posted in this channel.
        return new NotificationChannel("dooh_heartbeat", name, NotificationManager.IMPORTANCE_LOW);
    }

    /** The ongoing status notification needs no badge. */
    public static void configure(NotificationChannel channel) {
        channel.setShowBadge(false);
    }
}
