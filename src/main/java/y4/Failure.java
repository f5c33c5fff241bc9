package y4;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Failure implements Serializable {
    /**
     * Wrapped failure. Equality falls to the throwable's own equals, which by default is identity.
     */
    public final Throwable exception;

    public Failure(Throwable exception) {
        // A null exception throws here, so equals, hashCode and toString never meet null.
        Intrinsics.checkNotNullParameter(exception, "exception");
        this.exception = exception;
    }

    public boolean equals(Object obj) {
        return obj instanceof Failure &&
                Intrinsics.areEqual(exception, ((Failure) obj).exception);
    }

    public int hashCode() {
        // Uses the same exception as equals, so equal failures hash alike.
        return exception.hashCode();
    }

    public String toString() {
        return "Failure(" + exception + ")";
    }


}
