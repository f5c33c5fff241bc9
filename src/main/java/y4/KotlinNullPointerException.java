package y4;

/**
 * A NullPointerException subtype that carries only the given message.
 */
public final class b_2 extends NullPointerException {
    public b_2(String message) {
        super(message);
    }

}
