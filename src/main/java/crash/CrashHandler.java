package crash;

import app.logging.LogStore;

/**
 * Default uncaught-exception handler: the error goes to the error log, then to the handler that was
 * installed before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            LogStore.logError("CrashHandler", "Uncaught exception in " + thread.getName() + ": " + throwable, throwable);
        } catch (Throwable ignored) {
            // Logging must not keep the error from reaching the previous handler.
        }
        // With no previous handler, nothing runs after logging and the thread just ends.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
