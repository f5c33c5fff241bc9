package androidx.lifecycle;

import android.util.Log;

import com.brisara.player.ui.login.LoginActivity;
import com.brisara.player.ui.player.PlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import base.Unit;
import collections.CollectionsKt;
import container.AppContainer;
import continuations.SuspendLambda;
import app.coroutine.Continuation;
import app.device.Device;
import app.device.DeviceSettingsRepository;
import app.device.LastSlotStore;
import app.device.Orientation;
import errors.IllegalResultException;
import events.RefreshEvents;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import jvm.Intrinsics;
import listeners.PlayerScheduleListener;
import listeners.PlayerSessionListener;
import app.logging.LogStore;
import app.login.listeners.LoginSetupCoroutine;
import ad.schedule.cache.MediaCache;
import ad.schedule.cache.ScheduleManager;
import ad.schedule.cache.ScheduleRefreshGate;
import preferences.MutablePreferences;
import preferences.PreferencesKey;
import priority.Priority;
import priority.Sticky;
import results.CoroutineUtilsKt;
import scopes.BuildersKt;
import scopes.CoroutineScope;
import text.StringUtilsKt;
import text.StringsKt;

/* Several coroutine bodies share this class; taskId selects which one runs. */
public final class AppTaskCoroutine extends SuspendLambda implements Function2 {
    public final int taskId;
    public final Object argument;
    public Object receiver;

    public AppTaskCoroutine(Object argument, Continuation continuation, int taskId) {
        super(2, continuation);
        this.taskId = taskId;
        this.argument = argument;
    }

    /**
     * Cases 1 and 6 return the body's result: a Boolean for 6, and Unit or null for 1. Every other
     * case discards it and returns Unit.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.taskId) {
            case 0: {
                CoroutineScope coroutineScope = (CoroutineScope) obj;
                AppTaskCoroutine appTaskCoroutine = (AppTaskCoroutine) create((Continuation) obj2, coroutineScope);
                Unit unit = Unit.INSTANCE;
                appTaskCoroutine.invokeSuspend(unit);
                return unit;
            }
            case 1: {
                CoroutineScope coroutineScope = (CoroutineScope) obj;
                return ((AppTaskCoroutine) create((Continuation) obj2, coroutineScope)).invokeSuspend(Unit.INSTANCE);
            }
            case 2: {
                CoroutineScope coroutineScope = (CoroutineScope) obj;
                AppTaskCoroutine appTaskCoroutine = (AppTaskCoroutine) create((Continuation) obj2, coroutineScope);
                Unit unit = Unit.INSTANCE;
                appTaskCoroutine.invokeSuspend(unit);
                return unit;
            }
            case 3: {
                CoroutineScope coroutineScope = (CoroutineScope) obj;
                AppTaskCoroutine appTaskCoroutine = (AppTaskCoroutine) create((Continuation) obj2, coroutineScope);
                Unit unit = Unit.INSTANCE;
                appTaskCoroutine.invokeSuspend(unit);
                return unit;
            }
            case 4: {
                CoroutineScope coroutineScope = (CoroutineScope) obj;
                AppTaskCoroutine appTaskCoroutine = (AppTaskCoroutine) create((Continuation) obj2, coroutineScope);
                Unit unit = Unit.INSTANCE;
                appTaskCoroutine.invokeSuspend(unit);
                return unit;
            }
            case 5: {
                CoroutineScope coroutineScope = (CoroutineScope) obj;
                AppTaskCoroutine appTaskCoroutine = (AppTaskCoroutine) create((Continuation) obj2, coroutineScope);
                Unit unit = Unit.INSTANCE;
                appTaskCoroutine.invokeSuspend(unit);
                return unit;
            }
            case 6: {
                Priority priority = (Priority) obj;
                return ((AppTaskCoroutine) create((Continuation) obj2, priority)).invokeSuspend(Unit.INSTANCE);
            }
            case 7: {
                MutablePreferences mutablePreferences = (MutablePreferences) obj;
                AppTaskCoroutine appTaskCoroutine = (AppTaskCoroutine) create((Continuation) obj2, mutablePreferences);
                Unit unit = Unit.INSTANCE;
                appTaskCoroutine.invokeSuspend(unit);
                return unit;
            }
            default: {
                MutablePreferences mutablePreferences = (MutablePreferences) obj;
                AppTaskCoroutine appTaskCoroutine = (AppTaskCoroutine) create((Continuation) obj2, mutablePreferences);
                Unit unit = Unit.INSTANCE;
                appTaskCoroutine.invokeSuspend(unit);
                return unit;
            }
        }
    }

    /**
     * Cases 1 to 4 copy the receiver given at construction. The other cases take the new obj as
     * receiver. Any taskId above 7 produces a task with id 8.
     */
    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        switch (this.taskId) {
            case 0:
                AppTaskCoroutine appTaskCoroutine = new AppTaskCoroutine((LifecycleCoroutineScope) this.argument, continuation, 0);
                appTaskCoroutine.receiver = obj;
                return appTaskCoroutine;
            case 1:
                return new AppTaskCoroutine((Collection) this.receiver, (MediaCache) this.argument, continuation, 1);
            case 2:
                return new AppTaskCoroutine((PlayerScheduleListener) this.receiver, (String) this.argument, continuation, 2);
            case 3:
                return new AppTaskCoroutine((PlayerSessionListener) this.receiver, (String) this.argument, continuation, 3);
            case 4:
                return new AppTaskCoroutine((AppContainer) this.receiver, (String) this.argument, continuation, 4);
            case 5:
                AppTaskCoroutine loginTask = new AppTaskCoroutine((LoginActivity) this.argument, continuation, 5);
                loginTask.receiver = obj;
                return loginTask;
            case 6:
                AppTaskCoroutine priorityTask = new AppTaskCoroutine((Priority) this.argument, continuation, 6);
                priorityTask.receiver = obj;
                return priorityTask;
            case 7:
                AppTaskCoroutine deviceTask = new AppTaskCoroutine((Device) this.argument, continuation, 7);
                deviceTask.receiver = obj;
                return deviceTask;
            default:
                AppTaskCoroutine tokenTask = new AppTaskCoroutine((String) this.argument, continuation, 8);
                tokenTask.receiver = obj;
                return tokenTask;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        boolean matches = false;
        switch (this.taskId) {
            case 0: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                CoroutineUtilsKt.throwOnFailure(obj);
                CoroutineScope coroutineScope = (CoroutineScope) this.receiver;
                LifecycleCoroutineScope lifecycleCoroutineScope = (LifecycleCoroutineScope) this.argument;
                Lifecycle lifecycle = lifecycleCoroutineScope.lifecycle;
                // Attach only while the lifecycle is not below INITIALIZED. Otherwise this scope's
                // coroutine context is cancelled at once.
                if (lifecycle.state.compareTo(LifecycleState.INITIALIZED) >= 0) {
                    lifecycle.addObserver(lifecycleCoroutineScope);
                } else {
                    BuildersKt.cancel(coroutineScope.getCoroutineContext(), null);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                MediaCache mediaCache = (MediaCache) this.argument;
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                CoroutineUtilsKt.throwOnFailure(obj);
                // Deletes media files that no listed name maps to. Names are trimmed, blanks are
                // dropped, and the rest are hashed.
                Collection names = (Collection) this.receiver;
                ArrayList trimmed = new ArrayList(CollectionsKt.collectionSizeOrDefault(names));
                Iterator namesIterator = names.iterator();
                while (namesIterator.hasNext()) {
                    trimmed.add(StringsKt.trim((String) namesIterator.next()).toString());
                }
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
                ArrayList hashes = new ArrayList(CollectionsKt.collectionSizeOrDefault(nonBlank));
                Iterator nonBlankIterator = nonBlank.iterator();
                while (true) {
                    if (!nonBlankIterator.hasNext()) {
                        // Duplicate names collapse here. The fallback image's hash is always kept.
                        LinkedHashSet keep = new LinkedHashSet(hashes);
                        String sha256Hex = MediaCache.sha256Hex("bundled_playback_fallback.png");
                        keep.add(sha256Hex);
                        // listFiles gives null when the directory is missing or unreadable. The
                        // task then returns null instead of Unit.
                        File[] files = mediaCache.mediaDir.listFiles();
                        Unit result = null;
                        if (files != null) {
                            for (File file : files) {
                                // The fallback file is protected by its literal name, even though
                                // it is not stored under a hash.
                                if (file.isFile() && !Intrinsics.areEqual(file.getName(), "bundled_playback_fallback.png")) {
                                    String name = file.getName();
                                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                                    // Files ending in .download are always deleted, whether or not
                                    // their hash is kept.
                                    if (StringUtilsKt.endsWith(false, name, ".download")) {
                                        file.delete();
                                    } else {
                                        String name2 = file.getName();
                                        Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
                                        // Files are matched by the part before the last dot. For
                                        // example, "<sha256 of a.mp4>.mp4" survives while " a.mp4
                                        // " is listed. A name with no dot is compared whole.
                                        if (!keep.contains(StringsKt.substringBeforeLast(name2, '.'))) {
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
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                CoroutineUtilsKt.throwOnFailure(obj);
                String reason = (String) this.argument;
                Log.i("DoohSchedule", "Schedule update pushed from server: reason=".concat(reason));
                RefreshEvents refreshEvents = ScheduleRefreshGate.refreshEvents;
                // The reason is prefixed with "push:" so the source of the forced refresh can be
                // traced.
                ScheduleRefreshGate.forceRefresh("push:".concat(reason));
                return Unit.INSTANCE;
            }
            case 3: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                CoroutineUtilsKt.throwOnFailure(obj);
                PlayerSessionListener listener = (PlayerSessionListener) this.receiver;
                String reason = (String) this.argument;
                Log.w("DoohSession", "Session released by server: reason=".concat(reason));
                PlayerActivity playerActivity = listener.activity;
                int flag = PlayerActivity.ZERO;
                // Further handling runs on the player activity's lifecycle scope as CoroutineBlock
                // task 3, not in this coroutine.
                BuildersKt.launch(LifecycleKt.getLifecycleScope(playerActivity), null, null, new CoroutineBlock(playerActivity, reason, null, 3), 3);
                return Unit.INSTANCE;
            }
            case 4: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                CoroutineUtilsKt.throwOnFailure(obj);
                AppContainer appContainer = (AppContainer) this.receiver;
                String reason = (String) this.argument;
                ScheduleManager scheduleManager = (ScheduleManager) appContainer.delegate.manager;
                // Storage recovery takes precedence. Incomplete media is only retried when no
                // storage recovery is needed, so at most one refresh is requested per call.
                if (ScheduleManager.storageRecoveryNeeded(scheduleManager)) {
                    // The pending flag is set before the request so it is already visible if the
                    // request starts.
                    scheduleManager.retryPending.set(true);
                    RefreshEvents refreshEvents = ScheduleRefreshGate.refreshEvents;
                    // A null reason becomes an empty suffix, giving just "storage:".
                    boolean queued = ScheduleRefreshGate.requestRefreshIfIdle("storage:".concat(reason == null ? "" : reason));
                    ConcurrentLinkedDeque entries = LogStore.entries;
                    String message = "PONG storage recovery retry queued=" + queued;
                    Intrinsics.checkNotNullParameter(message, "message");
                    Log.i("AppContainer", message);
                    LogStore.addEntry("I", "AppContainer", message, null);
                    // When no refresh was queued, the flag is cleared and the attempt time
                    // recorded, so a later call can try again.
                    if (!queued) {
                        scheduleManager.retryPending.set(false);
                        scheduleManager.storageRetryAt = System.currentTimeMillis();
                    }
                } else if (ScheduleManager.incompleteMediaPresent(scheduleManager)) {
                    AtomicBoolean atomicBoolean = scheduleManager.retryPending;
                    atomicBoolean.set(true);
                    RefreshEvents refreshEvents = ScheduleRefreshGate.refreshEvents;
                    // Same pattern as the storage branch, with the "incomplete:" prefix and its
                    // own retry timestamp.
                    boolean queued = ScheduleRefreshGate.requestRefreshIfIdle("incomplete:".concat(reason == null ? "" : reason));
                    ConcurrentLinkedDeque entries = LogStore.entries;
                    String message = "PONG incomplete media retry queued=" + queued;
                    Intrinsics.checkNotNullParameter(message, "message");
                    Log.i("AppContainer", message);
                    LogStore.addEntry("I", "AppContainer", message, null);
                    if (!queued) {
                        atomicBoolean.set(false);
                        scheduleManager.incompleteRetryAt = System.currentTimeMillis();
                    }
                }
                return Unit.INSTANCE;
            }
            case 5: {
                CoroutineScope coroutineScope = (CoroutineScope) this.receiver;
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                CoroutineUtilsKt.throwOnFailure(obj);
                LoginActivity loginActivity = (LoginActivity) this.argument;
                // Both setup coroutines are launched side by side in the receiver scope. Neither
                // waits for the other.
                BuildersKt.launch(coroutineScope, null, null, new LoginSetupCoroutine(loginActivity, null, 1), 3);
                BuildersKt.launch(coroutineScope, null, null, new LoginSetupCoroutine(loginActivity, null, 2), 3);
                return Unit.INSTANCE;
            }
            case 6: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                CoroutineUtilsKt.throwOnFailure(obj);
                Priority priority = (Priority) this.receiver;
                // True only for a Sticky receiver whose level is at most the argument's level. For
                // example, Sticky level 2 against 3 gives true, and against 1 gives false.
                if ((priority instanceof Sticky) && priority.level <= ((Priority) this.argument).level) {
                    matches = true;
                }
                return Boolean.valueOf(matches);
            }
            case 7: {
                PreferencesKey preferencesKey = LastSlotStore.portraitMountSideKey;
                MutablePreferences mutablePreferences = (MutablePreferences) this.receiver;
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                CoroutineUtilsKt.throwOnFailure(obj);
                PreferencesKey preferencesKey2 = LastSlotStore.mountOrientationKey;
                Device device = (Device) this.argument;
                // Orientation is always written. The portrait side is written only for portrait.
                mutablePreferences.set(preferencesKey2, device.orientation.value());
                if (device.orientation == Orientation.PORTRAIT) {
                    int ordinal = device.portraitSide.ordinal();
                    String side;
                    // Ordinal 0 maps to "top_left" and 1 to "top_right". Any other ordinal throws.
                    if (ordinal == 0) {
                        side = "top_left";
                    } else {
                        if (ordinal != 1) {
                            throw new IllegalResultException();
                        }
                        side = "top_right";
                    }
                    mutablePreferences.set(preferencesKey, side);
                } else {
                    // Removing the key in non-portrait orientations keeps a stale side from an
                    // earlier portrait mount out of the preferences.
                    mutablePreferences.remove(preferencesKey);
                }
                return Unit.INSTANCE;
            }
            default: {
                MutablePreferences mutablePreferences = (MutablePreferences) this.receiver;
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                CoroutineUtilsKt.throwOnFailure(obj);
                // Stores the argument as the device token, replacing any previous value.
                mutablePreferences.set(DeviceSettingsRepository.deviceTokenKey, (String) this.argument);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * The receiver must be given here for tasks 1 to 4, because their create copies it rather than
     * taking the scope.
     */
    public AppTaskCoroutine(Object receiver, Object argument, Continuation continuation, int taskId) {
        super(2, continuation);
        this.taskId = taskId;
        this.receiver = receiver;
        this.argument = argument;
    }
}
