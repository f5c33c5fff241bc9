/*
 * A context with no elements, reached through a shared instance: lookups find nothing, folding
 * returns the seed, and adding returns the other context unchanged.
 */
package app.coroutine;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;

public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext instance = new EmptyContext();

    @Override // app.coroutine.CoroutineContext
    public final kotlin.coroutines.CoroutineContext.Element get(kotlin.coroutines.CoroutineContext.Key contextKey) {
        // No element exists for any key.
        return null;
    }

    @Override // app.coroutine.CoroutineContext
    public final Object fold(Object initial, Function2 operation) {
        // Folding over no elements leaves initial as the result.
        return initial;
    }

    @Override // app.coroutine.CoroutineContext
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        return coroutineContext;
    }

    /**
     * Both plus overloads return the argument, so empty plus C is C.
     */
    @Override // kotlin.coroutines.CoroutineContext
    public final kotlin.coroutines.CoroutineContext plus(kotlin.coroutines.CoroutineContext coroutineContext) {
        return coroutineContext;
    }

    @Override // app.coroutine.CoroutineContext
    public final CoroutineContext minusKey(kotlin.coroutines.CoroutineContext.Key contextKey) {
        // Removing a key from an empty context leaves it empty.
        return this;
    }

    @Override
    public final int hashCode() {
        // Every instance has the same constant hash.
        return 0;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
