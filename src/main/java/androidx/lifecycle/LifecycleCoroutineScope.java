package androidx.lifecycle;

import app.coroutine.CoroutineContext;
import jvm.Intrinsics;
import scopes.BuildersKt;
import scopes.CoroutineScope;

public final class LifecycleCoroutineScope implements LifecycleEventObserver, CoroutineScope {
    public final CoroutineContext coroutineContext;
    public final Lifecycle lifecycle;

    public LifecycleCoroutineScope(Lifecycle lifecycle, CoroutineContext coroutineContext) {
        Intrinsics.checkNotNullParameter(coroutineContext, "coroutineContext");
        this.lifecycle = lifecycle;
        this.coroutineContext = coroutineContext;
        // A scope made for an already destroyed lifecycle is cancelled immediately, so nothing
        // launched in it runs.
        if (lifecycle.state == LifecycleState.DESTROYED) {
            BuildersKt.cancel(coroutineContext, null);
        }
    }

    @Override // androidx.lifecycle.LifecycleEventObserver
    public final void onStateChanged(LifecycleOwner lifecycleOwner, LifecycleEvent lifecycleEvent) {
        Lifecycle lifecycle = this.lifecycle;
        // This reacts to the lifecycle state, not to the event type. Once the state is at or below
        // DESTROYED, the observer detaches and the context is cancelled.
        if (lifecycle.state.compareTo(LifecycleState.DESTROYED) <= 0) {
            lifecycle.removeObserver(this);
            BuildersKt.cancel(this.coroutineContext, null);
        }
    }

    @Override // scopes.CoroutineScope
    public final CoroutineContext getCoroutineContext() {
        return this.coroutineContext;
    }
}
