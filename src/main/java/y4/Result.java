package y4;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds either a plain value or a Failure. Equality and hash go by the held value alone, so two
 * Results holding null are equal.
 */
public final class Result implements Serializable {

    public final Object value;

    public Result(Object value) {
        this.value = value;
    }

    public boolean equals(Object obj) {
        return (obj instanceof Result) && Intrinsics.areEqual(this.value, ((Result) obj).value);
    }

    public int hashCode() {
        // A null value hashes to 0, which keeps hashCode in line with equals for two null values.
        if (this.value == null) {
            return 0;
        }
        return this.value.hashCode();
    }

    public String toString() {
        // A held Failure prints as Failure(...), and anything else prints as Success(...).
        return this.value instanceof Failure ? this.value.toString() : "Success(" + this.value + ")";
    }

    /**
     * Returns the throwable for a Failure value, otherwise null.
     */
    public static final Throwable exceptionOrNull(Object value) {
        return value instanceof Failure ? ((Failure) value).exception : null;
    }
}
