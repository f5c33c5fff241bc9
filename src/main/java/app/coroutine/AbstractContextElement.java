package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;


/**
 * Base for a context holding a single element identified by its key.
 */
public abstract class AbstractContextElement implements CoroutineContext.Element {
    public final CoroutineContext.Key key;

    public AbstractContextElement(CoroutineContext.Key key) {
        this.key = key;
    }

    @Override // app.coroutine.ContextElement
    public final CoroutineContext.Key getKey() {
        return this.key;
    }

    @Override // app.coroutine.ContextElement
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        // Merging and lookup are delegated to GlobalFlags.
        return CoroutineContext.DefaultImpls.plus(this, coroutineContext);
    }

    @Override // app.coroutine.ContextElement
    public CoroutineContext.Element get(CoroutineContext.Key contextKey) {
        return CoroutineContext.Element.DefaultImpls.get(this, contextKey);
    }

    @Override // app.coroutine.ContextElement
    public CoroutineContext minusKey(CoroutineContext.Key contextKey) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, contextKey);
    }

    @Override // app.coroutine.ContextElement
    public final Object fold(Object obj, Function2 function2) {
        // A single-element context folds once, passing this element.
        return function2.invoke(obj, this);
    }
}
