/*
 * Base continuation that carries a coroutine context and the continuation produced by its
 * interceptor. The one-argument constructor takes its context from completion. releaseIntercepted
 * hands the intercepted continuation back to the ContinuationInterceptor in the context and then
 * puts the CompletedContinuation marker in its place.
 */
package continuations;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.CompletedContinuation;
import kotlin.jvm.internal.Intrinsics;

public abstract class ContinuationImpl extends BaseContinuationImpl {
    public transient Continuation intercepted;
    public final CoroutineContext _context;

    public ContinuationImpl(Continuation completion, CoroutineContext context) {
        super(completion);
        this._context = context;
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext context = _context;
        // Throws NullPointerException when the instance was built with a null completion and no
        // explicit context.
        Intrinsics.checkNotNull(context);
        return context;
    }

    @Override
    public void releaseIntercepted() {
        Continuation continuation = intercepted;
        // There is nothing to release when no interception happened or when the interceptor
        // returned this continuation itself.
        if (continuation != null && continuation != this) {
            CoroutineContext.Element interceptorElement = getContext().get(ContinuationInterceptor.Key);
            // Throws if the context holds no ContinuationInterceptor.
            Intrinsics.checkNotNull(interceptorElement);
            ContinuationInterceptor continuationInterceptor = (ContinuationInterceptor) interceptorElement;
            // Spin until the dispatched continuation is no longer claimed
            // Reread after the spin. If the slot now holds a cancellable continuation, it is
            // detached.
            continuationInterceptor.releaseInterceptedContinuation(continuation);
        }
        intercepted = CompletedContinuation.INSTANCE;
    }

    public ContinuationImpl(Continuation completion) {
        // A null completion gives a null context, which getContext later rejects.
        this(completion, completion != null ? completion.getContext() : null);
    }
}
