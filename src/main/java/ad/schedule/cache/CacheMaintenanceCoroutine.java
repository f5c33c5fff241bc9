/*
 * Serves four small jobs from one coroutine body, chosen by `state`. State 0 deletes leftover
 * ".download" files in a MediaCache's media directory. State 1 logs a server push and forces a
 * schedule refresh. State 2 launches ScheduleCleanupTask on the IO dispatcher in a view model's
 * scope. State 3 starts a Job. `create` copies input and state into a fresh instance, and `invoke`
 * builds that instance and runs `invokeSuspend` at once; no branch suspends.
 */
package ad.schedule.cache;

import android.util.Log;

import androidx.lifecycle.ViewModelKt;

import app.schedule.ScheduleCleanupTask;
import app.schedule.ScheduleViewModel;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.FlowCollector;

public final class CacheMaintenanceCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Object input;
    /**
     * Selects the branch in `create`, `invokeSuspend` and `invoke`, and is passed on by `create`
     * so the new instance runs the same job.
     */
    public final int state;

    public CacheMaintenanceCoroutine(Object input, Continuation continuation, int state) {
        super(2, continuation);
        this.state = state;
        this.input = input;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        int state = this.state;
        Object input = this.input;
        switch (state) {
            case 0:
                // The casts check the input's type when the instance is built; an input of the
                // wrong type throws ClassCastException here rather than later.
                return new CacheMaintenanceCoroutine((MediaCache) input, continuation, 0);
            case 1:
                return new CacheMaintenanceCoroutine(input, continuation, 1);
            case 2:
                return new CacheMaintenanceCoroutine((ScheduleViewModel) input, continuation, 2);
            default:
                return new CacheMaintenanceCoroutine((Job) input, continuation, 3);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int state = this.state;
        // Stays null for state 0 when `listFiles` returns null, as it does for a missing or
        // unreadable directory; otherwise state 0 returns Unit.
        Unit cleanupResult = null;
        Object input = this.input;
        Unit unit = Unit.INSTANCE;
        switch (state) {
            case 0:
                // Rethrows if the coroutine was resumed with a failure, before any file is
                // touched.
                ResultKt.throwOnFailure(result);
                // Delete leftover partial downloads
                File[] files = ((MediaCache) input).mediaDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Only regular files are considered; a directory ending in ".download" is
                        // left alone.
                        if (file.isFile()) {
                            String name = file.getName();
                            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                            if (StringsKt.endsWith(name, ".download", false)) {
                                // The result of `delete` is ignored, so a file that cannot be
                                // removed stays until a later run.
                                file.delete();
                            }
                        }
                    }
                    cleanupResult = unit;
                }
                return cleanupResult;
            case 1:
                ResultKt.throwOnFailure(result);
                Log.i("DoohSchedule", "Schedule update pushed from server: reason=".concat("pong_version_changed"));
                // The refresh is tagged "push:pong_version_changed", matching the reason that was
                // logged.
                ScheduleRefreshGate.forceRefresh("push:".concat("pong_version_changed"));
                return unit;
            case 2:
                ResultKt.throwOnFailure(result);
                ScheduleViewModel scheduleViewModel = (ScheduleViewModel) input;
                // `launch` returns at once; the cleanup runs in viewModelScope on IO and is
                // cancelled when the view model is cleared.
                BuildersKt.launch(ViewModelKt.getViewModelScope(scheduleViewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new ScheduleCleanupTask(scheduleViewModel, null));
                return unit;
            default:
                ResultKt.throwOnFailure(result);
                Job job = (Job) input;
                // Starting a job created lazily begins it; calling this on a job that has already
                // started has no effect.
                job.start();
                return unit;
        }
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        switch (this.state) {
            case 0:
                CoroutineScope coroutineScope = (CoroutineScope) value;
                // Only state 0 passes on the result of `invokeSuspend`, which is null or Unit; the
                // other states always return Unit.
                return ((CacheMaintenanceCoroutine) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            case 1:
                CoroutineScope pushScope = (CoroutineScope) value;
                CacheMaintenanceCoroutine pushTask = (CacheMaintenanceCoroutine) create(pushScope, (Continuation) continuation);
                Unit pushResult = Unit.INSTANCE;
                pushTask.invokeSuspend(pushResult);
                return pushResult;
            case 2:
                // State 2 casts the value to String, and `create` then ignores it.
                CacheMaintenanceCoroutine cleanupTask = (CacheMaintenanceCoroutine) create((String) value, (Continuation) continuation);
                Unit cleanupLaunchResult = Unit.INSTANCE;
                cleanupTask.invokeSuspend(cleanupLaunchResult);
                return cleanupLaunchResult;
            default:
                FlowCollector collector = (FlowCollector) value;
                CacheMaintenanceCoroutine startTask = (CacheMaintenanceCoroutine) create(collector, (Continuation) continuation);
                Unit startResult = Unit.INSTANCE;
                startTask.invokeSuspend(startResult);
                return startResult;
        }
    }
}
