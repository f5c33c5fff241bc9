package app.dispatch;

import async.CloseableDispatcher;

import context.CoroutineContext;

/**
 * Dispatcher backed by a scheduler queue; queue must be assigned before the first dispatch or this
 * throws.
 */
public abstract class ScheduledDispatcher extends CloseableDispatcher {

    public TaskScheduler queue;

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        // The context is ignored and tasks are queued as non-blocking.
        this.queue.dispatch(runnable, false);
    }
}
