package ad.schedule.cache;

import android.util.Log;

import androidx.lifecycle.ViewModelKt;

import app.schedule.ScheduleCleanupTask;
import app.schedule.ScheduleViewModel;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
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

/**
 * Four unrelated coroutine bodies selected by state: 0 cache cleanup, 1 push-triggered refresh, 2
 * cleanup launch from the view model, 3 job start.
 */
public final class CacheMaintenanceCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Object input;
    public final int state;

    public CacheMaintenanceCoroutine(Object obj, Continuation continuation, int state) {
        super(2, continuation);
        this.state = state;
        this.input = obj;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        int state = this.state;
        Object input = this.input;
        switch (state) {
            case 0:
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
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        int state = this.state;
        Unit cleanupResult = null;
        Object input = this.input;
        Unit unit = Unit.INSTANCE;
        switch (state) {
            case 0:
                ResultKt.throwOnFailure(result);
                // Delete leftover partial downloads
                File[] listFiles = ((MediaCache) input).mediaDir.listFiles();
                // Returns null rather than Unit when the directory cannot be listed, for example
                // when it does not exist.
                if (listFiles != null) {
                    for (File file : listFiles) {
                        if (file.isFile()) {
                            String name = file.getName();
                            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                            if (StringsKt.endsWith(name, ".download", false)) {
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
                // The refresh reason is prefixed "push:" so listeners can tell a server push from
                // other refresh sources.
                ScheduleRefreshGate.forceRefresh("push:".concat("pong_version_changed"));
                return unit;
            case 2:
                ResultKt.throwOnFailure(result);
                ScheduleViewModel scheduleViewModel = (ScheduleViewModel) input;
                BuildersKt.launch(ViewModelKt.getViewModelScope(scheduleViewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new ScheduleCleanupTask(scheduleViewModel, null));
                return unit;
            default:
                ResultKt.throwOnFailure(result);
                Job job = (Job) input;
                job.start();
                return unit;
        }
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        switch (this.state) {
            case 0:
                CoroutineScope coroutineScope = (CoroutineScope) obj;
                return ((CacheMaintenanceCoroutine) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            case 1:
                CoroutineScope pushScope = (CoroutineScope) obj;
                CacheMaintenanceCoroutine cacheMaintenanceCoroutine2 = (CacheMaintenanceCoroutine) create(pushScope, (Continuation) continuation);
                Unit unit2 = Unit.INSTANCE;
                cacheMaintenanceCoroutine2.invokeSuspend(unit2);
                return unit2;
            case 2:
                CacheMaintenanceCoroutine cacheMaintenanceCoroutine3 = (CacheMaintenanceCoroutine) create((String) obj, (Continuation) continuation);
                Unit unit3 = Unit.INSTANCE;
                cacheMaintenanceCoroutine3.invokeSuspend(unit3);
                return unit3;
            default:
                FlowCollector collector = (FlowCollector) obj;
                CacheMaintenanceCoroutine cacheMaintenanceCoroutine4 = (CacheMaintenanceCoroutine) create(collector, (Continuation) continuation);
                Unit unit4 = Unit.INSTANCE;
                cacheMaintenanceCoroutine4.invokeSuspend(unit4);
                return unit4;
        }
    }
}
