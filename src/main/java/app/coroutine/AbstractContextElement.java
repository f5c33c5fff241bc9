package app.coroutine;

import functions.Function2;

import helpers.GlobalFlags;

/**
 * Base for a context holding a single element identified by its key.
 */
public abstract class AbstractContextElement implements ContextElement {
    public final ContextKey key;

    public AbstractContextElement(ContextKey key) {
        this.key = key;
    }

    @Override // app.coroutine.ContextElement
    public final ContextKey getKey() {
        return this.key;
    }

    @Override // app.coroutine.ContextElement
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        // Merging and lookup are delegated to GlobalFlags.
        return GlobalFlags.plus(this, coroutineContext);
    }

    @Override // app.coroutine.ContextElement
    public ContextElement get(ContextKey contextKey) {
        return GlobalFlags.get(this, contextKey);
    }

    @Override // app.coroutine.ContextElement
    public CoroutineContext minusKey(ContextKey contextKey) {
        return GlobalFlags.minusKey(this, contextKey);
    }

    @Override // app.coroutine.ContextElement
    public final Object fold(Object obj, Function2 function2) {
        // A single-element context folds once, passing this element.
        return function2.invoke(obj, this);
    }
}
