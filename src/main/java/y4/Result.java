package y4;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class e_2 implements Serializable {

    public final Object e;

    public e_2(Object value) {
        this.e = value;
    }

    public boolean equals(Object obj) {
        return (obj instanceof e_2) && Intrinsics.areEqual(this.e, ((e_2) obj).e);
    }

    public int hashCode() {
        if (this.e == null) {
            return 0;
        }
        return this.e.hashCode();
    }

    public String toString() {
        // A held d_2 prints as Failure(...), and anything else prints as Success(...).
        return this.e instanceof d_2 ? this.e.toString() : "Success(" + this.e + ")";
    }

    /**
     * Returns the throwable for a d_2 value, otherwise null.
     */
    public static final Throwable a(Object value) {
        return value instanceof d_2 ? ((d_2) value).e : null;
    }
}
