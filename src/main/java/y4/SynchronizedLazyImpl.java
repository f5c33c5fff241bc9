package y4;

import java.io.Serializable;

import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class f_2 implements Serializable {
    public Function0 e;
    public volatile Object f;
    public final Object g;

    public f_2(Function0 initializer) {
        this.e = initializer;
        f = UNINITIALIZED_VALUE.INSTANCE;
        g = this;
    }

    public Object a() {
        // The volatile read skips the lock once a value is set. The recheck inside the lock keeps
        // the initializer to one successful run.
        Object obj = f;
        if (obj != UNINITIALIZED_VALUE.INSTANCE) {
            return obj;
        }

        Object lockObj = g;
        Object result;
        synchronized (lockObj) {
            result = this.f;
            if (result == UNINITIALIZED_VALUE.INSTANCE) {
                Function0 invoke = this.e;
                Intrinsics.checkNotNull(invoke);
                result = invoke.invoke();
                this.f = result;
                // Dropping the initializer frees what it captured. If it throws, nothing is stored
                // and the next call retries.
                this.e = null;
            }
        }

        return result;

    }

    public String toString() {
        // Reads the field without running the initializer.
        return f != UNINITIALIZED_VALUE.INSTANCE ?
                String.valueOf(a()) :
                "Lazy value not initialized yet.";
    }
}
