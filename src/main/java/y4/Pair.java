package y4;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * A pair of two nullable values, compared by content.
 */
public final class Pair implements Serializable {

    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final boolean equals(Object obj) {
        // Only a shortcut: the content comparison below gives the same answer for the same object.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) obj;
        // Intrinsics.areEqual counts two nulls as equal, so (null, null) equals (null, null).
        return Intrinsics.areEqual(this.first, pair.first) && Intrinsics.areEqual(this.second, pair.second);
    }

    public final int hashCode() {
        Object first = this.first;
        int secondHash = 0;
        // Null parts hash as 0, so (null, null) gives 0. Parts hashing to 1 and 2 give 1*31+2 =
        // 33.
        int firstHash = (first == null ? 0 : first.hashCode()) * 31;
        Object second = this.second;
        if (second != null) {
            secondHash = second.hashCode();
        }
        return firstHash + secondHash;
    }

    public final String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
