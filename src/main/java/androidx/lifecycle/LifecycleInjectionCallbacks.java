package androidx.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import jvm.Intrinsics;

public final class LifecycleInjectionCallbacks extends ActivityCallbacks {
    @Override // androidx.lifecycle.ActivityCallbacks
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        int current = SdkVersion.current;
        // Runs on every activity creation. injectIfNeeded decides whether anything is added.
        ReportFragmentInjector.injectIfNeeded(activity);
    }
}
