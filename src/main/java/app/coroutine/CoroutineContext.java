/*
 * Narrows the Kotlin coroutine context interface so that plus and minusKey return this package's
 * context type, while get and fold keep their signatures.
 */
package app.coroutine;

import kotlin.jvm.functions.Function2;

public interface CoroutineContext extends kotlin.coroutines.CoroutineContext {
    CoroutineContext plus(CoroutineContext coroutineContext);

    kotlin.coroutines.CoroutineContext.Element get(kotlin.coroutines.CoroutineContext.Key contextKey);

    CoroutineContext minusKey(kotlin.coroutines.CoroutineContext.Key contextKey);

    Object fold(Object initial, Function2 operation);
}
