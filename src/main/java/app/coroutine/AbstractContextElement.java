/*
 * Base class for a coroutine context element identified by a fixed key, acting as a context that
 * contains only itself. Key lookup and key removal come from the standard DefaultImpls helpers.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;


public abstract class AbstractContextElement implements CoroutineContext.Element {
    public final CoroutineContext.Key key;

    public AbstractContextElement(CoroutineContext.Key key) {
        this.key = key;
    }

    @Override // kotlin.coroutines.CoroutineContext.Element
    public final CoroutineContext.Key getKey() {
        return this.key;
    }

    @Override // kotlin.coroutines.CoroutineContext.Element
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        // Merging and lookup are delegated to CoroutineContext.DefaultImpls.
        return CoroutineContext.DefaultImpls.plus(this, coroutineContext);
    }

    @Override // kotlin.coroutines.CoroutineContext.Element
    public CoroutineContext.Element get(CoroutineContext.Key contextKey) {
        return CoroutineContext.Element.DefaultImpls.get(this, contextKey);
    }

    @Override // kotlin.coroutines.CoroutineContext.Element
    public CoroutineContext minusKey(CoroutineContext.Key contextKey) {
        // Returns the empty context when contextKey equals its key, otherwise this element
        // unchanged.
        return CoroutineContext.Element.DefaultImpls.minusKey(this, contextKey);
    }

    @Override // kotlin.coroutines.CoroutineContext.Element
    public final Object fold(Object initial, Function2 operation) {
        // The context holds one element, so operation runs once on initial and this.
        return operation.invoke(initial, this);
    }
}
