/*
 * Immutable record of one log line: a millisecond timestamp, a level, a tag, a non-null message
 * and optional throwable text, with value-based equals, hashCode and toString. Equality compares
 * all five fields, so two entries made in the same millisecond with identical text are equal.
 */
package app.logging;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class LogEntry {
    public final long timestamp;
    public final String level;
    public final String tag;
    public final String message;
    public final String throwable;

    public LogEntry(long timestamp, String level, String tag, String message, String throwable) {
        // The message is the only parameter checked for null; level, tag and throwable may all be
        // null.
        Intrinsics.checkNotNullParameter(message, "message");
        this.timestamp = timestamp;
        this.level = level;
        this.tag = tag;
        this.message = message;
        this.throwable = throwable;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LogEntry)) {
            return false;
        }
        LogEntry logEntry = (LogEntry) obj;
        // Intrinsics.areEqual treats two nulls as equal, so entries with a null tag or throwable
        // can still compare equal.
        return this.timestamp == logEntry.timestamp && Intrinsics.areEqual(this.level, logEntry.level) && Intrinsics.areEqual(this.tag, logEntry.tag) && Intrinsics.areEqual(this.message, logEntry.message) && Intrinsics.areEqual(this.throwable, logEntry.throwable);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Must cover the same fields as equals so that equal entries hash equal. A null level or
        // tag contributes 0.
        int hash = ((((((Long.hashCode(this.timestamp) * 31) + Objects.hashCode(this.level)) * 31) + Objects.hashCode(this.tag)) * 31) + this.message.hashCode()) * 31;
        // The throwable text is nullable, so it is hashed by hand as 0 for null instead of calling
        // hashCode on it directly.
        String throwable = this.throwable;
        return hash + (throwable == null ? 0 : throwable.hashCode());
    }

    @Override // java.lang.Object
    public final String toString() {
        long timestamp = this.timestamp;
        String level = this.level;
        String tag = this.tag;
        String message = this.message;
        String throwable = this.throwable;
        StringBuilder sb = new StringBuilder();
        sb.append("LogEntry(timestamp=");
        sb.append(timestamp);
        sb.append(", level=");
        sb.append(level);
        sb.append(", tag=");
        sb.append(tag);
        sb.append(", message=");
        sb.append(message);
        sb.append(", throwable=");
        // A null throwable, level or tag is printed as the text null.
        sb.append(throwable);
        sb.append(")");
        return sb.toString();
    }
}
