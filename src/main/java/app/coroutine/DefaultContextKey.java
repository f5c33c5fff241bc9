package app.coroutine;

/**
 * Singleton key. Use instance rather than creating new keys.
 */
public final class DefaultContextKey implements ContextKey {
    public static final DefaultContextKey instance = new DefaultContextKey();
}
