package y4;

import java.io.Serializable;

import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

/**
 * UNINITIALIZED_VALUE marks "not yet computed", so null is a valid stored result and is returned
 * without running the initializer again.
 */
public final class SynchronizedLazyImpl implements Serializable {
    public Function0 initializer;
    public volatile Object value;
    public final Object lock;

    public SynchronizedLazyImpl(Function0 initializer) {
        this.initializer = initializer;
        value = UNINITIALIZED_VALUE.INSTANCE;
        // The lock is this instance, so outside code that synchronizes on it contends with
        // initialization.
        lock = this;
    }

    public Object getValue() {
        // The volatile read skips the lock once a value is set. The recheck inside the lock keeps
        // the initializer to one successful run.
        Object current = value;
        if (current != UNINITIALIZED_VALUE.INSTANCE) {
            return current;
        }

        Object result;
        synchronized (lock) {
            result = this.value;
            if (result == UNINITIALIZED_VALUE.INSTANCE) {
                Function0 initializer = this.initializer;
                // This only runs while the value is unset. In that state the initializer has not
                // been cleared, so the check holds.
                Intrinsics.checkNotNull(initializer);
                result = initializer.invoke();
                this.value = result;
                // Dropping the initializer frees what it captured. If it throws, nothing is stored
                // and the next call retries.
                this.initializer = null;
            }
        }

        return result;

    }

    public String toString() {
        // Reads the field without running the initializer.
        return value != UNINITIALIZED_VALUE.INSTANCE ?
                String.valueOf(getValue()) :
                "Lazy value not initialized yet.";
    }
}
