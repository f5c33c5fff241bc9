package app.launch;

/**
 * Process-wide markers of how the player came to be started: after boot, from the boot launch
 * action, after a wake event, after a process death, and whether the player has been launched.
 */
public final class RelaunchFlags {
    /**
     * Each flag is volatile, so a write on one thread is seen by the next read on another. A read
     * followed by a write is still not atomic.
     */
    public static volatile boolean bootReceived;
    public static volatile boolean launchFromBoot;
    public static volatile boolean wakeRequested;
    public static volatile boolean afterProcessDeath;
    public static volatile boolean playerLaunched;

    private RelaunchFlags() {
    }
}
