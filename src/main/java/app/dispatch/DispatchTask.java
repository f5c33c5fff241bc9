/*
 * Base for runnables that carry a mutable time value and a blocking flag.
 */
package app.dispatch;

public abstract class DispatchTask implements Runnable {

    public long time;

    public boolean blocking;

    public DispatchTask(long time, boolean blocking) {
        this.time = time;
        this.blocking = blocking;
    }
}
