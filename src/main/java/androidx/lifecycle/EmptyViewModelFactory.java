package androidx.lifecycle;

import viewmodel.CreationExtras;

/**
 * Ignores the requested class and extras. It always returns a new EmptyViewModel.
 */
public final class EmptyViewModelFactory implements ViewModelFactory {
    @Override // androidx.lifecycle.ViewModelFactory
    public final ViewModel create(Class cls, CreationExtras creationExtras) {
        return new EmptyViewModel();
    }
}
