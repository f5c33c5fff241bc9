package y4;

/**
 * A NullPointerException subtype that carries only the given message.
 */
public final class KotlinNullPointerException extends NullPointerException {
    /**
     * The message may be null. No cause is recorded.
     */
    public KotlinNullPointerException(String message) {
        super(message);
    }

}
