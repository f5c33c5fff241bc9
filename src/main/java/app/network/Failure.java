/*
 * Value type for a failed API call: the HTTP status, the server's message if one was found, and
 * whether the session counts as revoked. ApiErrors.parseFailure creates it, toUserMessage turns it
 * into display text, and equals, hashCode and toString use all three fields.
 */
package app.network;

public final class Failure {
    public final int code;
    public final String serverMessage;
    public final boolean sessionRevoked;

    public Failure(int code, String serverMessage, boolean sessionRevoked) {
        this.code = code;
        this.serverMessage = serverMessage;
        this.sessionRevoked = sessionRevoked;
    }

    /**
     * A server message takes precedence over status text, even when safeMessage rejects it. For
     * example, code 500 with "postgres down" returns the bare fallback, not "Server error".
     * Without a message, code 418 with fallback "Login failed" gives "Login failed (418).".
     */
    public final String toUserMessage(String fallback) {
        String safeServer = this.serverMessage;
        if (safeServer != null) {
            return ApiErrors.safeMessage(safeServer, fallback);
        }
        int status = this.code;
        if (status == 401) return "Device session expired. Log in again.";
        if (status == 404) return "Endpoint not found. Check API base URL.";
        if (status == 409) return "This device is already connected on another TV.";
        if (status >= 500 && status < 600) return "Server error. Try again later.";
        return fallback + " (" + status + ").";
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Failure)) return false;
        Failure failure = (Failure) other;
        if (this.code != failure.code) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.serverMessage, failure.serverMessage)) return false;
        return this.sessionRevoked == failure.sessionRevoked;
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(this.code);
        int msgHash = 0;
        String msg = this.serverMessage;
        if (msg != null) msgHash = msg.hashCode();
        // Combines the fields as ((code * 31) + message hash) * 31 + flag hash; a null message
        // counts as 0, matching equals.
        return Boolean.hashCode(this.sessionRevoked) + ((result * 31) + msgHash) * 31;
    }

    @Override
    public final String toString() {
        return "Failure(code=" + this.code
                + ", serverMessage=" + this.serverMessage
                + ", sessionRevoked=" + this.sessionRevoked + ")";
    }
}
