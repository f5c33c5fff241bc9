/*
 * Dispatcher base that sends each runnable to the CoroutineScheduler held in queue. queue must be
 * assigned before the first dispatch, since dispatch reads it directly.
 */
package app.dispatch;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.scheduling.CoroutineScheduler;

public abstract class ScheduledDispatcher extends ExecutorCoroutineDispatcher {

    public CoroutineScheduler queue;

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        this.queue.dispatch(runnable, false, false);
    }
}
