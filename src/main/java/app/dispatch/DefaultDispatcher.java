package app.dispatch;

import async.ExecutorDispatcher;

import context.CoroutineContext;

import coroutine.CoroutineSettings;

/**
 * Sends every task to the shared default pool queue marked as blocking.
 */
public final class DefaultDispatcher extends ExecutorDispatcher {

    public static final DefaultDispatcher INSTANCE = new DefaultDispatcher();

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        DefaultPool.INSTANCE.queue.dispatch(runnable, true);
    }

    @Override
    public final ExecutorDispatcher limitedParallelism(int parallelism) {
        CoroutineSettings.checkParallelism(parallelism);
        // A limit at or above the pool maximum cannot restrict anything, so the unwrapped
        // dispatcher is returned.
        if (parallelism >= SchedulerLimits.maxPoolSize) {
            return this;
        }
        return super.limitedParallelism(parallelism);
    }

    @Override
    public final String toString() {
        // Reports the same name as IoDispatcher, so log output cannot tell the two apart.
        return "Dispatchers.IO";
    }
}
