package y4;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * A pair of two nullable values, compared by content.
 */
public final class c_2 implements Serializable {

    public final Object e;
    public final Object f;

    public c_2(Object first, Object second) {
        this.e = first;
        this.f = second;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof c_2)) {
            return false;
        }
        c_2 pair = (c_2) obj;
        return Intrinsics.areEqual(this.e, pair.e) && Intrinsics.areEqual(this.f, pair.f);
    }

    public final int hashCode() {
        Object obj = this.e;
        int secondHash = 0;
        // Null parts hash as 0, so (null, null) gives 0. Parts hashing to 1 and 2 give 1*31+2 =
        // 33.
        int firstHash = (obj == null ? 0 : obj.hashCode()) * 31;
        Object obj2 = this.f;
        if (obj2 != null) {
            secondHash = obj2.hashCode();
        }
        return firstHash + secondHash;
    }

    public final String toString() {
        return "(" + this.e + ", " + this.f + ")";
    }
}
