package app.dispatch;

import async.CloseableDispatcher;
import async.ExecutorDispatcher;

import context.CoroutineContext;
import context.EmptyContext;

import coroutine.CoroutineSettings;
import coroutine.CpuInfo;

import java.util.concurrent.Executor;

/**
 * Shared IO dispatcher; also usable as a plain Executor, where tasks run with an empty coroutine
 * context.
 */
public final class IoDispatcher extends CloseableDispatcher implements Executor {
    public static final IoDispatcher INSTANCE = new IoDispatcher();
    public static final ExecutorDispatcher dispatcher;

    static {
        // Parallelism is max(64, processor count), overridable by a system property
        int tasks = 64;
        int cores = CpuInfo.availableProcessors;
        // Default is the larger of 64 and the processor count, e.g. 8 cores gives 64 and 96 cores
        // gives 96; the property can override it, with 12 passed as the lower bound argument.
        dispatcher = DefaultDispatcher.INSTANCE.limitedParallelism(CoroutineSettings.intSystemProperty(tasks >= cores ? tasks : cores, 12, "kotlinx.coroutines.io.parallelism"));
    }

    @Override
    public final String toString() {
        return "Dispatchers.IO";
    }

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        dispatcher.dispatch(coroutineContext, runnable);
    }

    /**
     * Closing the shared instance is refused so one caller cannot shut it down for everyone.
     */
    @Override
    public final void close() {
        throw new IllegalStateException("Cannot be invoked on Dispatchers.IO");
    }

    @Override
    public final void execute(Runnable runnable) {
        dispatch(EmptyContext.INSTANCE, runnable);
    }
}
