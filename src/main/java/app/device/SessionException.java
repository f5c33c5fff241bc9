package app.device;

/**
 * Checked exception that carries only a message, with no cause attached.
 */
public final class SessionException extends Exception {
    public SessionException(String message) {
        super(message);
    }
}
