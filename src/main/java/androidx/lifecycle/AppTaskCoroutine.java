/*
 * Runs one of several small coroutine bodies chosen by taskId, with each instance carrying a fixed
 * argument and an optional receiver. invoke is the entry point: it calls create to build a fresh
 * instance from this one as a template, then runs invokeSuspend on the copy with Unit as the
 * resume value. The bodies cover a range of jobs: attaching a lifecycle scope, pruning cached
 * media files, reacting to server pushes with logs, refresh requests or launched work, comparing
 * data-store versions, and writing device settings into preferences. No body suspends, so each
 * runs to completion in one invokeSuspend call.
 */
package androidx.lifecycle;

import android.util.Log;

import com.brisara.player.ui.login.LoginActivity;
import com.brisara.player.ui.player.PlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import container.AppContainer;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import app.device.Device;
import app.device.DeviceSettingsRepository;
import app.device.LastSlotStore;
import app.device.Orientation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import app.schedule.RefreshListener;
import listeners.PlayerSessionListener;
import app.logging.LogStore;
import app.login.listeners.LoginSetupCoroutine;
import ad.schedule.cache.MediaCache;
import ad.schedule.cache.ScheduleManager;
import ad.schedule.cache.ScheduleRefreshGate;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.core.Data;
import androidx.datastore.core.State;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.JobKt;
import kotlin.text.StringsKt;

/* Several coroutine bodies share this class; taskId selects which one runs. */
public final class AppTaskCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Selects the branch in invoke, create and invokeSuspend, and is copied into every instance
     * create builds.
     */
    public final int taskId;
    /**
     * Per-task input, cast differently in each branch: a lifecycle scope for 0, the media cache
     * for 1, a reason string for 2 to 4, the login activity for 5, a State for 6, a Device for 7
     * and a token string for 8.
     */
    public final Object argument;
    /**
     * Not final because create assigns it after construction for tasks 0 and 5 to 8, holding the
     * scope, state or preferences that invoke received.
     */
    public Object receiver;

    /**
     * Leaves receiver null until create fills it in; the arity 2 passed to super matches the two
     * inputs of Function2.
     */
    public AppTaskCoroutine(Object argument, Continuation continuation, int taskId) {
        super(2, continuation);
        this.taskId = taskId;
        this.argument = argument;
    }

    /**
     * Cases 1 and 6 return whatever the body produced, which is a Boolean for 6 and may be null
     * for 1 when the media directory cannot be listed. Every other case discards the body's result
     * and returns Unit.
     */
    @Override
    public final Object invoke(Object value, Object completion) {
        switch (this.taskId) {
            case 0: {
                CoroutineScope coroutineScope = (CoroutineScope) value;
                AppTaskCoroutine appTaskCoroutine = (AppTaskCoroutine) create((Continuation) completion, coroutineScope);
                Unit unit = Unit.INSTANCE;
                appTaskCoroutine.invokeSuspend(unit);
                return unit;
            }
            case 1: {
                CoroutineScope coroutineScope = (CoroutineScope) value;
                return ((AppTaskCoroutine) create((Continuation) completion, coroutineScope)).invokeSuspend(Unit.INSTANCE);
            }
            case 2: {
                CoroutineScope coroutineScope = (CoroutineScope) value;
                AppTaskCoroutine appTaskCoroutine = (AppTaskCoroutine) create((Continuation) completion, coroutineScope);
                Unit unit = Unit.INSTANCE;
                appTaskCoroutine.invokeSuspend(unit);
                return unit;
            }
            case 3: {
                CoroutineScope coroutineScope = (CoroutineScope) value;
                AppTaskCoroutine appTaskCoroutine = (AppTaskCoroutine) create((Continuation) completion, coroutineScope);
                Unit unit = Unit.INSTANCE;
                appTaskCoroutine.invokeSuspend(unit);
                return unit;
            }
            case 4: {
                CoroutineScope coroutineScope = (CoroutineScope) value;
                AppTaskCoroutine appTaskCoroutine = (AppTaskCoroutine) create((Continuation) completion, coroutineScope);
                Unit unit = Unit.INSTANCE;
                appTaskCoroutine.invokeSuspend(unit);
                return unit;
            }
            case 5: {
                CoroutineScope coroutineScope = (CoroutineScope) value;
                AppTaskCoroutine appTaskCoroutine = (AppTaskCoroutine) create((Continuation) completion, coroutineScope);
                Unit unit = Unit.INSTANCE;
                appTaskCoroutine.invokeSuspend(unit);
                return unit;
            }
            case 6: {
                State state = (State) value;
                return ((AppTaskCoroutine) create((Continuation) completion, state)).invokeSuspend(Unit.INSTANCE);
            }
            case 7: {
                MutablePreferences mutablePreferences = (MutablePreferences) value;
                AppTaskCoroutine appTaskCoroutine = (AppTaskCoroutine) create((Continuation) completion, mutablePreferences);
                Unit unit = Unit.INSTANCE;
                appTaskCoroutine.invokeSuspend(unit);
                return unit;
            }
            default: {
                MutablePreferences mutablePreferences = (MutablePreferences) value;
                AppTaskCoroutine appTaskCoroutine = (AppTaskCoroutine) create((Continuation) completion, mutablePreferences);
                Unit unit = Unit.INSTANCE;
                appTaskCoroutine.invokeSuspend(unit);
                return unit;
            }
        }
    }

    /**
     * Cases 1 to 4 copy the receiver given at construction. The other cases take the new value as
     * receiver. Any taskId above 7 produces a task with id 8.
     */
    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Only swaps the argument order and forwards to the overload below.
        return create(completion, value);
    }

    /**
     * Always returns a new instance, so the object invoke is called on acts as a template and is
     * never itself run.
     */
    public final Continuation create(Continuation continuation, Object value) {
        switch (this.taskId) {
            case 0:
                AppTaskCoroutine appTaskCoroutine = new AppTaskCoroutine((LifecycleCoroutineScopeImpl) this.argument, continuation, 0);
                appTaskCoroutine.receiver = value;
                return appTaskCoroutine;
            case 1:
                return new AppTaskCoroutine((Collection) this.receiver, (MediaCache) this.argument, continuation, 1);
            case 2:
                return new AppTaskCoroutine((RefreshListener) this.receiver, (String) this.argument, continuation, 2);
            case 3:
                return new AppTaskCoroutine((PlayerSessionListener) this.receiver, (String) this.argument, continuation, 3);
            case 4:
                return new AppTaskCoroutine((AppContainer) this.receiver, (String) this.argument, continuation, 4);
            case 5:
                AppTaskCoroutine loginTask = new AppTaskCoroutine((LoginActivity) this.argument, continuation, 5);
                loginTask.receiver = value;
                return loginTask;
            case 6:
                AppTaskCoroutine stateTask = new AppTaskCoroutine((State) this.argument, continuation, 6);
                stateTask.receiver = value;
                return stateTask;
            case 7:
                AppTaskCoroutine deviceTask = new AppTaskCoroutine((Device) this.argument, continuation, 7);
                deviceTask.receiver = value;
                return deviceTask;
            default:
                AppTaskCoroutine tokenTask = new AppTaskCoroutine((String) this.argument, continuation, 8);
                tokenTask.receiver = value;
                return tokenTask;
        }
    }

    @Override
    public final Object invokeSuspend(Object resumeResult) {
        boolean matches = false;
        switch (this.taskId) {
            case 0: {
                ResultKt.throwOnFailure(resumeResult);
                CoroutineScope coroutineScope = (CoroutineScope) this.receiver;
                LifecycleCoroutineScopeImpl lifecycleCoroutineScope = (LifecycleCoroutineScopeImpl) this.argument;
                Lifecycle lifecycle = lifecycleCoroutineScope.getLifecycle$lifecycle_common();
                // Lifecycle.State orders DESTROYED below INITIALIZED, so this passes for every
                // state except DESTROYED; a destroyed lifecycle cancels the scope's job instead of
                // gaining an observer.
                if (lifecycle.getCurrentState().compareTo(Lifecycle.State.INITIALIZED) >= 0) {
                    lifecycle.addObserver(lifecycleCoroutineScope);
                } else {
                    JobKt.cancel(coroutineScope.getCoroutineContext(), null);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                MediaCache mediaCache = (MediaCache) this.argument;
                ResultKt.throwOnFailure(resumeResult);
                Collection names = (Collection) this.receiver;
                // collectionSizeOrDefault only sets the initial capacity of the list and has no
                // effect on its contents.
                ArrayList trimmed = new ArrayList(CollectionsKt.collectionSizeOrDefault(names, 10));
                Iterator namesIterator = names.iterator();
                while (namesIterator.hasNext()) {
                    trimmed.add(StringsKt.trim((String) namesIterator.next()).toString());
                }
                // Names that are empty after trimming are dropped, so an entry of only spaces
                // yields no hash.
                ArrayList nonBlank = new ArrayList();
                Iterator trimmedIterator = trimmed.iterator();
                while (true) {
                    if (!trimmedIterator.hasNext()) {
                        break;
                    }
                    Object next = trimmedIterator.next();
                    if (!StringsKt.isBlank((String) next)) {
                        nonBlank.add(next);
                    }
                }
                ArrayList hashes = new ArrayList(CollectionsKt.collectionSizeOrDefault(nonBlank, 10));
                Iterator nonBlankIterator = nonBlank.iterator();
                while (true) {
                    if (!nonBlankIterator.hasNext()) {
                        // The set removes duplicate hashes and also keeps the hash of the fallback
                        // image name. With an empty names list, only that hash is kept, so every
                        // other cached file is deleted.
                        LinkedHashSet keep = new LinkedHashSet(hashes);
                        String sha256Hex = MediaCache.sha256Hex("bundled_playback_fallback.png");
                        keep.add(sha256Hex);
                        // If the directory cannot be listed, result stays null and nothing is
                        // deleted.
                        File[] files = mediaCache.mediaDir.listFiles();
                        Unit result = null;
                        if (files != null) {
                            for (File file : files) {
                                // Directories and the fallback image, matched by exact name, are
                                // never deleted.
                                if (file.isFile() && !Intrinsics.areEqual(file.getName(), "bundled_playback_fallback.png")) {
                                    String name = file.getName();
                                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                                    // Case-sensitive match: any file ending in ".download" is
                                    // deleted whether or not its hash is kept.
                                    if (StringsKt.endsWith(name, ".download", false)) {
                                        file.delete();
                                    } else {
                                        String fullName = file.getName();
                                        Intrinsics.checkNotNullExpressionValue(fullName, "getName(...)");
                                        // Compares the name without its last extension, for
                                        // example "abc.mp4" becomes "abc", "a.b.mp4" becomes
                                        // "a.b", and a name with no dot is used whole. A file is
                                        // deleted when that base is not in the keep set.
                                        if (!keep.contains(StringsKt.substringBeforeLast(fullName, '.', fullName))) {
                                            file.delete();
                                        }
                                    }
                                }
                            }
                            result = Unit.INSTANCE;
                        }
                        return result;
                    }
                    hashes.add(MediaCache.sha256Hex((String) nonBlankIterator.next()));
                }
            }
            case 2: {
                ResultKt.throwOnFailure(resumeResult);
                String reason = (String) this.argument;
                Log.i("DoohSchedule", "Schedule update pushed from server: reason=".concat(reason));
                // The reason is tagged with a "push:" prefix before being passed to the refresh
                // gate.
                ScheduleRefreshGate.forceRefresh("push:".concat(reason));
                return Unit.INSTANCE;
            }
            case 3: {
                ResultKt.throwOnFailure(resumeResult);
                PlayerSessionListener listener = (PlayerSessionListener) this.receiver;
                String reason = (String) this.argument;
                Log.w("DoohSession", "Session released by server: reason=".concat(reason));
                PlayerActivity playerActivity = listener.activity;
                // The block is launched on the activity's lifecycle scope, so it is cancelled with
                // that activity; this task returns at once without waiting for it.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(playerActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CoroutineBlock(playerActivity, reason, null, 3));
                return Unit.INSTANCE;
            }
            case 4: {
                ResultKt.throwOnFailure(resumeResult);
                AppContainer appContainer = (AppContainer) this.receiver;
                String reason = (String) this.argument;
                ScheduleManager scheduleManager = appContainer.getScheduleManager();
                // A storage failure is checked first, and incomplete media is only considered when
                // there is none; if neither holds, nothing happens.
                if (scheduleManager.hasStorageFailure()) {
                    // The flag is raised before the request and cleared again if nothing was
                    // queued, so within this method it ends true only when a refresh was queued.
                    scheduleManager.retryPending.set(true);
                    // A null reason gives just the "storage:" prefix.
                    boolean queued = ScheduleRefreshGate.requestRefreshIfIdle("storage:".concat(reason == null ? "" : reason));
                    String message = "PONG storage recovery retry queued=" + queued;
                    Intrinsics.checkNotNullParameter(message, "message");
                    Log.i("AppContainer", message);
                    LogStore.addEntry("I", "AppContainer", message, null);
                    if (!queued) {
                        scheduleManager.retryPending.set(false);
                        // The retry time is recorded only when the request was not queued.
                        scheduleManager.storageRetryAt = System.currentTimeMillis();
                    }
                } else if (scheduleManager.hasIncompleteMedia()) {
                    AtomicBoolean retryPending = scheduleManager.retryPending;
                    retryPending.set(true);
                    boolean queued = ScheduleRefreshGate.requestRefreshIfIdle("incomplete:".concat(reason == null ? "" : reason));
                    String message = "PONG incomplete media retry queued=" + queued;
                    Intrinsics.checkNotNullParameter(message, "message");
                    Log.i("AppContainer", message);
                    LogStore.addEntry("I", "AppContainer", message, null);
                    if (!queued) {
                        retryPending.set(false);
                        // Same rule as the storage branch, but the incomplete-media retry time is
                        // recorded instead.
                        scheduleManager.incompleteRetryAt = System.currentTimeMillis();
                    }
                }
                return Unit.INSTANCE;
            }
            case 5: {
                CoroutineScope coroutineScope = (CoroutineScope) this.receiver;
                ResultKt.throwOnFailure(resumeResult);
                LoginActivity loginActivity = (LoginActivity) this.argument;
                // Both setup coroutines are launched in the same scope without waiting on each
                // other, so tasks 1 and 2 run concurrently.
                BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoginSetupCoroutine(loginActivity, null, 1));
                BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoginSetupCoroutine(loginActivity, null, 2));
                return Unit.INSTANCE;
            }
            case 6: {
                ResultKt.throwOnFailure(resumeResult);
                State state = (State) this.receiver;
                // True only for a Data receiver whose version is at most the argument's version. For
                // example, Data version 2 against 3 gives true, and against 1 gives false.
                if ((state instanceof Data) && state.getVersion() <= ((State) this.argument).getVersion()) {
                    matches = true;
                }
                return Boolean.valueOf(matches);
            }
            case 7: {
                Preferences.Key<String> portraitSideKey = LastSlotStore.portraitMountSideKey;
                MutablePreferences mutablePreferences = (MutablePreferences) this.receiver;
                ResultKt.throwOnFailure(resumeResult);
                Preferences.Key<String> orientationKey = LastSlotStore.mountOrientationKey;
                Device device = (Device) this.argument;
                // The orientation value is always written; the side key depends on the branch
                // below.
                mutablePreferences.set(orientationKey, device.orientation.getValue());
                if (device.orientation == Orientation.PORTRAIT) {
                    // Maps ordinal 0 to "top_left" and 1 to "top_right"; any other ordinal throws.
                    int ordinal = device.portraitSide.ordinal();
                    String side;
                    if (ordinal == 0) {
                        side = "top_left";
                    } else {
                        if (ordinal != 1) {
                            throw new NoWhenBranchMatchedException();
                        }
                        side = "top_right";
                    }
                    mutablePreferences.set(portraitSideKey, side);
                } else {
                    // Removing the side key when the orientation is not portrait means a side
                    // stored earlier does not remain.
                    mutablePreferences.remove(portraitSideKey);
                }
                return Unit.INSTANCE;
            }
            default: {
                MutablePreferences mutablePreferences = (MutablePreferences) this.receiver;
                ResultKt.throwOnFailure(resumeResult);
                // This branch handles taskId 8 and anything above it, storing the argument as the
                // device token.
                mutablePreferences.set(DeviceSettingsRepository.deviceTokenKey, (String) this.argument);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Sets receiver at construction; create uses this constructor for tasks 1 to 4.
     */
    public AppTaskCoroutine(Object receiver, Object argument, Continuation continuation, int taskId) {
        super(2, continuation);
        this.taskId = taskId;
        this.receiver = receiver;
        this.argument = argument;
    }
}
