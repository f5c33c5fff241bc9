package continuations;

import cancellable.CancellableContinuationImpl;
import app.coroutine.ContextElement;
import app.coroutine.Continuation;
import coroutine.ContinuationInterceptor;
import app.coroutine.CoroutineContext;
import app.coroutine.DefaultContextKey;
import dispatch.DispatchedContinuation;
import dispatch.Symbol;
import runtime.Intrinsics;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class ContinuationImpl extends BaseContinuationImpl {
    public transient Continuation intercepted;
    /**
     * Null when built from a null completion, in which case getContext fails its null check.
     */
    public final CoroutineContext _context;

    public ContinuationImpl(Continuation completion, CoroutineContext context) {
        super(completion);
        this._context = context;
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext context = _context;
        Intrinsics.checkNotNull(context);
        return context;
    }

    @Override
    public void releaseIntercepted() {
        // Only a wrapper distinct from this frame needs releasing. A null or self value means
        // nothing was intercepted.
        Continuation continuation = intercepted;
        if (continuation != null && continuation != this) {
            ContextElement el = getContext().get(DefaultContextKey.instance);
            Intrinsics.checkNotNull(el);
            ContinuationInterceptor continuationInterceptor = (ContinuationInterceptor) el;
            DispatchedContinuation dispatchedContinuation = (DispatchedContinuation) continuation;
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = DispatchedContinuation.updater;
            // Spin until the dispatched continuation is no longer claimed
            while (atomicReferenceFieldUpdater.get(dispatchedContinuation) == Symbol.CLAIMED) {}
            // Reread after the spin. If the slot now holds a cancellable continuation, it is
            // detached.
            Object obj2 = atomicReferenceFieldUpdater.get(dispatchedContinuation);
            CancellableContinuationImpl cancellableContinuationImpl = obj2 instanceof CancellableContinuationImpl ? (CancellableContinuationImpl) obj2 : null;
            if (cancellableContinuationImpl != null) {
                cancellableContinuationImpl.detach();
            }
        }
        // Whichever branch ran, this always ends set to the completed marker.
        intercepted = CompletedContinuation.instance;
    }

    public ContinuationImpl(Continuation completion) {
        this(completion, completion != null ? completion.getContext() : null);
    }
}
