/*
 * Wraps a Runnable as a DispatchTask and runs it unchanged. For debugging, it describes the task
 * by the runnable's class name, hex address, time and blocking flag.
 */
package app.dispatch;

import kotlinx.coroutines.DebugStringsKt;

public final class RunnableTask extends DispatchTask {

    public final Runnable block;

    public RunnableTask(Runnable block, long time, boolean blocking) {
        super(time, blocking);
        this.block = block;
    }

    @Override
    public final void run() {
        this.block.run();
    }

    @Override
    public final String toString() {
        // Output looks like Task[MyRunnable@1a2b3c, 100, Blocking] for a blocking task whose time
        // is 100.
        StringBuilder sb = new StringBuilder("Task[");
        Runnable runnable = this.block;
        sb.append(runnable.getClass().getSimpleName());
        sb.append('@');
        sb.append(DebugStringsKt.getHexAddress(runnable));
        sb.append(", ");
        sb.append(this.time);
        sb.append(", ");
        sb.append(this.blocking ? "Blocking" : "Non-blocking");
        sb.append(']');
        return sb.toString();
    }
}
