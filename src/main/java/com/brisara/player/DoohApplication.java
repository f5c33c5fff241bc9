package com.brisara.player;

import android.app.Application;

import async.CoroutineUtils;
import async.ExceptionHandlerKey;
import async.RootJob;

import binding.LoginFormBinding;

import coroutine.MainThread;
import coroutine.ScopeHolder;

import crash.CrashHandler;
import crash.ExceptionHandlerElement;

import flags.GlobalFlags;

import heartbeat.AppContextHolder;
import app.heartbeat.SequenceRestoreCoroutine;

import intrinsics.Intrinsics;

import java.io.File;

import logging.ErrorLog;

import app.network.ServerClock;

public final class DoohApplication extends Application {
    /**
     * Application-wide scope on the main thread with its own root job and exception handler
     * element.
     */
    public final ScopeHolder scope = CoroutineUtils.newScope(GlobalFlags.combine(new RootJob(), MainThread.dispatcher).plus(new ExceptionHandlerElement(ExceptionHandlerKey.INSTANCE, 0)));

    public LoginFormBinding container;

    /**
     * Throws if read before onCreate has assigned the container.
     */
    public final LoginFormBinding getContainer() {
        LoginFormBinding loginFormBinding = this.container;
        if (loginFormBinding != null) {
            return loginFormBinding;
        }
        Intrinsics.throwUninitializedPropertyAccessException("container");
        throw null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // setUncaughtExceptionHandler
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(defaultHandler));

        // initErrorLogger
        ErrorLog.logFile = new File(getNoBackupFilesDir(), "error_log.txt");

        // ServerClock.init
        ServerClock.INSTANCE.getClass();

        // Runs synchronously, so startup waits for it to finish before the app context is
        // published.
        CoroutineUtils.runBlocking(new SequenceRestoreCoroutine(this, null, 2));

        AppContextHolder.INSTANCE.getClass();
        // Published before the second blocking step, which may depend on it.
        AppContextHolder.appContext = getApplicationContext();

        CoroutineUtils.runBlocking(new SequenceRestoreCoroutine(this, null, 0));

        container = new LoginFormBinding(this);

        // The last step is launched rather than blocked on, so onCreate returns without waiting
        // for it.
        SequenceRestoreCoroutine coroutineBlock = new SequenceRestoreCoroutine( this, null,1);
        CoroutineUtils.launch(scope, null, null, coroutineBlock, 3);
    }

    public static final int INITIAL_STATE = 0;
}
