package app.coroutine;

import functions.Function2;

/**
 * Immutable keyed set of elements, combined with plus and reduced with fold.
 */
public interface CoroutineContext {
    CoroutineContext plus(CoroutineContext coroutineContext);

    ContextElement get(ContextKey contextKey);

    CoroutineContext minusKey(ContextKey contextKey);

    Object fold(Object obj, Function2 function2);
}
