package com.brisara.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKt;
import java.time.Duration;
import java.util.function.Consumer;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** Blocking calls into the app's suspend code. The data stores live for the whole test run: reset what you write. */
public final class Stores {
    public interface Call {
        Object run(Continuation c) throws Exception;
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    /** Runs one suspend call, e.g. {@code c -> store.loadMount(c)}, and returns its result. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Call call) throws Exception {
        // runBlocking runs the suspend call on this thread. Checked exceptions are wrapped in
        // IllegalStateException because the lambda cannot throw them.
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> {
            try {
                return call.run((Continuation) c);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static void edit(DataStore<Preferences> store, Consumer<MutablePreferences> change) throws Exception {
        // The edit is awaited through call, so the change is committed before edit returns.
        call(c -> PreferencesKt.edit(store, (prefs, c2) -> {
            change.accept(prefs);
            return Unit.INSTANCE;
        }, c));
    }

    /**
     * Runs the main looper until the check holds, for about a minute of real time. Its clock, which is
     * also the clock of the app's delays, moves stepMs a round; with 0 it stands still while work on
     * other threads (the network, files) goes on.
     */
    public static void await(String what, long stepMs, Check check) throws Exception {
        // 2400 rounds with a 25 ms sleep each make about 60 s. The check runs once more after the
        // loop, so a success in the last round still passes.
        for (int i = 0; i < 2400 && !check.holds(); i++) {
            // With stepMs 0, idleFor runs only the tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            Thread.sleep(25);
        }
        assertTrue(what, check.holds());
    }
}
