package app.device;

import kotlin.jvm.internal.Intrinsics;

/**
 * Result holder for one session. Equality, hash and text all come straight from that session.
 */
public final class LoginOutcome {

    public final Session session;

    public LoginOutcome(Session session) {
        this.session = session;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LoginOutcome)) {
            return false;
        }
        LoginOutcome loginOutcome = (LoginOutcome) obj;
        return Intrinsics.areEqual(this.session, loginOutcome.session);
    }

    public int hashCode() {
        return this.session.hashCode();
    }

    public String toString() {
        return "LoginOutcome(session=" + this.session + ")";
    }
}
