/*
 * Immutable value pairing a validity flag with a reason text; equality, hashing and the printed
 * form all use both fields.
 */
package ad.schedule.cache;

import kotlin.jvm.internal.Intrinsics;

public final class MediaValidation {
    public final boolean valid;
    public final String reason;

    /**
     * The reason comes before the flag in the argument order.
     */
    public MediaValidation(String reason, boolean valid) {
        this.valid = valid;
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaValidation)) {
            return false;
        }
        MediaValidation other = (MediaValidation) obj;
        if (this.valid == other.valid && Intrinsics.areEqual(this.reason, other.reason)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The flag's hash is multiplied by 31 and added to the reason's hash, covering the same
        // two fields that equals compares.
        return this.reason.hashCode() + (Boolean.hashCode(this.valid) * 31);
    }

    @Override
    public final String toString() {
        return "ValidationResult(isValid=" + this.valid + ", reason=" + this.reason + ")";
    }
}
