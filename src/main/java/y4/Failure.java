package y4;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class d_2 implements Serializable {
    /**
     * Wrapped failure. Equality falls to the throwable's own equals, which by default is identity.
     */
    public final Throwable e;

    public d_2(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        e = exception;
    }

    public boolean equals(Object obj) {
        return obj instanceof d_2 &&
                Intrinsics.areEqual(e, ((d_2) obj).e);
    }

    public int hashCode() {
        return e.hashCode();
    }

    public String toString() {
        return "Failure(" + e + ")";
    }


}
