/*
 * Uses application activity-lifecycle callbacks to hand each newly created activity to
 * ReportFragment.injectIfNeededIn. No other activity event triggers any work.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class LifecycleInjectionCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Fails fast on a null activity before any injection is attempted.
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Runs on every activity creation. injectIfNeededIn decides whether anything is added.
        ReportFragment.injectIfNeededIn(activity);
    }

    // The other callbacks do nothing.
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
