/*
 * Executor-backed dispatcher whose dispatch and execute both forward to one parallelism-limited
 * view of DefaultDispatcher, built once when the class loads. getExecutor returns the object
 * itself. close always throws, so the shared dispatcher cannot be shut down through this object.
 */
package app.dispatch;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.internal.SystemPropsKt;

import java.util.concurrent.Executor;

public final class IoDispatcher extends ExecutorCoroutineDispatcher implements Executor {
    public static final IoDispatcher INSTANCE = new IoDispatcher();
    /**
     * Every dispatch from INSTANCE goes through this one view, so its limit is shared by all
     * callers, not applied per caller.
     */
    public static final CoroutineDispatcher dispatcher;

    static {
        // Parallelism is max(64, processor count), overridable by a system property
        int minParallelism = 64;
        int cores = SystemPropsKt.getAVAILABLE_PROCESSORS();
        // Default is the larger of 64 and the processor count, e.g. 8 cores gives 64 and 96 cores
        // gives 96; the property can override it.
        dispatcher = DefaultDispatcher.INSTANCE.limitedParallelism(SystemPropsKt.systemProp("kotlinx.coroutines.io.parallelism", minParallelism >= cores ? minParallelism : cores, 1, Integer.MAX_VALUE), null);
    }

    @Override
    public final String toString() {
        return "Dispatchers.IO";
    }

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        dispatcher.dispatch(coroutineContext, runnable);
    }

    @Override
    public final void close() {
        throw new IllegalStateException("Cannot be invoked on Dispatchers.IO");
    }

    @Override
    public final void execute(Runnable runnable) {
        // Plain Executor callers have no coroutine context, so an empty one is supplied before
        // delegating to dispatch.
        dispatch(EmptyCoroutineContext.INSTANCE, runnable);
    }

    @Override
    public final Executor getExecutor() {
        return this;
    }
}
