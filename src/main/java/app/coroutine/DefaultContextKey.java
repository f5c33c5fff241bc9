/*
 * A memberless context key, used through the shared instance field.
 */
package app.coroutine;

public final class DefaultContextKey implements kotlin.coroutines.CoroutineContext.Key {
    public static final DefaultContextKey instance = new DefaultContextKey();
}
