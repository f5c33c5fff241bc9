package resources;

import app.coroutine.CoroutineContext;

import internal.Intrinsics;

import scopes.CoroutineScope;
import scopes.ScheduleJobs;

public final class CloseableCoroutineScope implements AutoCloseable, CoroutineScope {
    public final CoroutineContext coroutineContext;

    public CloseableCoroutineScope(CoroutineContext coroutineContext) {
        Intrinsics.checkNotNullParameter(coroutineContext, "coroutineContext");
        this.coroutineContext = coroutineContext;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return this.coroutineContext;
    }

    @Override // java.lang.AutoCloseable
    public void close() {
        // Cancels every job in this context with no cause, so work launched in the scope stops on
        // close.
        ScheduleJobs.cancel(getCoroutineContext(), null);
    }
}
