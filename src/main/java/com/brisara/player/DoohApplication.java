/*
 * Sets up process-wide services in a fixed order at app start: crash handler, error log file,
 * ServerClock, SequenceTracker, two SequenceRestoreCoroutine blocks run to completion on the
 * calling thread, the AppContainer, and last a third block launched on the app scope. The scope
 * combines a SupervisorJob, the main dispatcher and a handler that logs uncaught errors, so one
 * failed child leaves the others running.
 */
package com.brisara.player;

import android.app.Application;

import app.heartbeat.SequenceRestoreCoroutine;
import app.heartbeat.SequenceTracker;
import app.logging.LogStore;

import container.AppContainer;

import crash.CrashHandler;

import java.io.File;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import app.network.ServerClock;

public final class DoohApplication extends Application {
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain()).plus(CoroutineExceptionHandlerKt.CoroutineExceptionHandler((context, e) -> { LogStore.logError("DoohApplication", "Uncaught coroutine error", e); return Unit.INSTANCE; })));

    public AppContainer container;

    /**
     * This throws until onCreate has assigned the container, so it must not be called before
     * onCreate reaches that step.
     */
    public final AppContainer getContainer() {
        AppContainer container = this.container;
        if (container != null) {
            return container;
        }
        Intrinsics.throwUninitializedPropertyAccessException("container");
        throw null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // setUncaughtExceptionHandler
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is passed into CrashHandler rather than dropped.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(defaultHandler));

        // initErrorLogger
        LogStore.logFile = new File(getNoBackupFilesDir(), "error_log.txt");

        // ServerClock.init
        ServerClock.INSTANCE.getClass();

        try {
            // This blocks onCreate until the block finishes; an interruption is rethrown
            // unchecked, which ends startup.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new SequenceRestoreCoroutine(this, 2));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }

        SequenceTracker.instance.getClass();
        // appContext is set between the two blocking runs, so the first block runs before
        // SequenceTracker has a context and the second runs after.
        SequenceTracker.appContext = getApplicationContext();

        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new SequenceRestoreCoroutine(this, 0));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }

        container = new AppContainer(this);

        SequenceRestoreCoroutine coroutineBlock = new SequenceRestoreCoroutine( this, 1);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) coroutineBlock);
    }

    public static final int INITIAL_STATE = 0;
}
