package androidx.lifecycle;

import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Ignores the requested class and extras. It always returns a new SavedStateHandlesVM.
 */
public final class EmptyViewModelFactory implements ViewModelProvider.Factory {
    @Override // androidx.lifecycle.ViewModelProvider.Factory
    public final ViewModel create(Class modelClass, CreationExtras extras) {
        return new SavedStateHandlesVM();
    }
}
