package ad.schedule.cache;

import android.util.Log;

import app.schedule.ScheduleCleanupTask;
import app.schedule.SchedulePushClient;
import app.schedule.ScheduleViewModel;

import java.io.File;

import v5.d1_2;
import v5.x0_2;

/**
 * Four unrelated coroutine bodies selected by state: 0 cache cleanup, 1 push-triggered refresh, 2
 * cleanup launch from the view model, 3 job start.
 */
public final class CacheMaintenanceCoroutine extends e5.i_2 implements l5.p_2 {
    public final Object input;
    public final int state;

    public CacheMaintenanceCoroutine(Object obj, c5.c_2 continuation, int state) {
        super(2, continuation);
        this.state = state;
        this.input = obj;
    }

    @Override
    public final c5.c_2 j(c5.c_2 continuation, Object obj) {
        int state = this.state;
        Object input = this.input;
        switch (state) {
            case 0:
                return new CacheMaintenanceCoroutine((MediaCache) input, continuation, 0);
            case 1:
                return new CacheMaintenanceCoroutine((SchedulePushClient) input, continuation, 1);
            case 2:
                return new CacheMaintenanceCoroutine((ScheduleViewModel) input, continuation, 2);
            default:
                return new CacheMaintenanceCoroutine((d1_2) input, continuation, 3);
        }
    }

    @Override
    public final Object n(Object result) {
        d5.a_2 suspended = d5.a_2.COROUTINE_SUSPENDED;
        int state = this.state;
        y4.h_2 cleanupResult = null;
        Object input = this.input;
        y4.h_2 unit = y4.h_2.a;
        switch (state) {
            case 0:
                h1.i_2.O(result);
                // Delete leftover partial downloads
                File[] listFiles = ((MediaCache) input).mediaDir.listFiles();
                // Returns null rather than Unit when the directory cannot be listed, for example
                // when it does not exist.
                if (listFiles != null) {
                    for (File file : listFiles) {
                        if (file.isFile()) {
                            String name = file.getName();
                            m5.h_2.d(name, "getName(...)");
                            if (t5.n_2.M(false, name, ".download")) {
                                file.delete();
                            }
                        }
                    }
                    cleanupResult = unit;
                }
                return cleanupResult;
            case 1:
                h1.i_2.O(result);
                Log.i("DoohSchedule", "Schedule update pushed from server: reason=".concat("pong_version_changed"));
                // The refresh reason is prefixed "push:" so listeners can tell a server push from
                // other refresh sources.
                ScheduleRefreshBus.requestRefresh("push:".concat("pong_version_changed"));
                return unit;
            case 2:
                h1.i_2.O(result);
                ScheduleViewModel scheduleViewModel = (ScheduleViewModel) input;
                v5.v_2.m(androidx.lifecycle.q0.f(scheduleViewModel), c6.d_2.g, null, new ScheduleCleanupTask(scheduleViewModel, null), 2);
                return unit;
            default:
                h1.i_2.O(result);
                x0_2 job = (d1_2) input;
                int startResult;
                // Retries the start call until it returns 0 or 1; any other result loops again.
                do {
                    startResult = job.R(x0_2.e.get(job));
                } while (startResult != 0 && startResult != 1);
                return unit;
        }
    }

    @Override
    public final Object i(Object obj, Object continuation) {
        switch (this.state) {
            case 0:
                v5.t_2 coroutineScope = (v5.t_2) obj;
                return ((CacheMaintenanceCoroutine) j((c5.c_2) continuation, coroutineScope)).n(y4.h_2.a);
            case 1:
                v5.t_2 pushScope = (v5.t_2) obj;
                CacheMaintenanceCoroutine cacheMaintenanceCoroutine2 = (CacheMaintenanceCoroutine) j((c5.c_2) continuation, pushScope);
                y4.h_2 unit2 = y4.h_2.a;
                cacheMaintenanceCoroutine2.n(unit2);
                return unit2;
            case 2:
                CacheMaintenanceCoroutine cacheMaintenanceCoroutine3 = (CacheMaintenanceCoroutine) j((c5.c_2) continuation, (String) obj);
                y4.h_2 unit3 = y4.h_2.a;
                cacheMaintenanceCoroutine3.n(unit3);
                return unit3;
            default:
                y5.g_2 collector = (y5.g_2) obj;
                CacheMaintenanceCoroutine cacheMaintenanceCoroutine4 = (CacheMaintenanceCoroutine) j((c5.c_2) continuation, collector);
                y4.h_2 unit4 = y4.h_2.a;
                cacheMaintenanceCoroutine4.n(unit4);
                return unit4;
        }
    }
}
