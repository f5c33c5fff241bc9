package androidx.lifecycle;

import java.io.Closeable;

import jvm.Intrinsics;
import savedstate.SavedStateRegistry;

/**
 * Ties a SavedStateHandle's provider to a registry under its key. It may only be attached again
 * after an ON_DESTROY has cleared isAttached.
 */
public final class SavedStateHandleController implements LifecycleEventObserver, Closeable {
    public boolean isAttached;
    public final String key;
    public final SavedStateHandle handle;

    public SavedStateHandleController(String str, SavedStateHandle savedStateHandle) {
        this.key = str;
        this.handle = savedStateHandle;
    }

    @Override // androidx.lifecycle.LifecycleEventObserver
    public final void onStateChanged(LifecycleOwner lifecycleOwner, LifecycleEvent lifecycleEvent) {
        // Only destroy matters. Clearing the flag and removing the observer allows a later attach
        // without throwing.
        if (lifecycleEvent == LifecycleEvent.ON_DESTROY) {
            this.isAttached = false;
            lifecycleOwner.getLifecycle().removeObserver(this);
        }
    }

    public final void attachToLifecycle(SavedStateRegistry savedStateRegistry, Lifecycle lifecycle) {
        Intrinsics.checkNotNullParameter(savedStateRegistry, "registry");
        Intrinsics.checkNotNullParameter(lifecycle, "lifecycle");
        // A second attach without an intervening destroy would add a duplicate observer and
        // register the key twice.
        if (this.isAttached) {
            throw new IllegalStateException("Already attached to lifecycleOwner");
        }
        this.isAttached = true;
        lifecycle.addObserver(this);
        savedStateRegistry.registerSavedStateProvider(this.key, this.handle.savedStateProvider);
    }

    /**
     * Intentionally empty: nothing here holds a resource.
     */
    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
    }
}
