/*
 * Suspend edit block for a preferences DataStore that writes a single long. create binds the
 * MutablePreferences argument to the collector of a fresh instance, and invoke runs that
 * instance's invokeSuspend straight away. invokeSuspend stores sequenceValue under the key chosen
 * by mode and returns Unit without suspending.
 */
package app.heartbeat;

import androidx.datastore.preferences.core.MutablePreferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import app.network.ServerClock;

// Mode 0 stores the sequence high-water mark, any other mode the last server time
public final class SequenceWriter extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int mode;

    public final long sequenceValue;
    public Object collector;

    /**
     * Arity 2 matches the Function2 shape: the preferences to edit and the completion
     * continuation.
     */
    public SequenceWriter(long sequenceValue, Continuation continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.sequenceValue = sequenceValue;
    }

    @Override
    public final Continuation create(Object preferences, Continuation continuation) {
        switch (mode) {
            case 0:
                SequenceWriter highWaterWriter = new SequenceWriter(sequenceValue, continuation, 0);
                highWaterWriter.collector = preferences;
                return highWaterWriter;
            default:
                // Any non-zero mode becomes 1 here; the outcome is the same, since every non-zero
                // mode writes the server-time key.
                SequenceWriter serverTimeWriter = new SequenceWriter(sequenceValue, continuation, 1);
                serverTimeWriter.collector = preferences;
                return serverTimeWriter;
        }

    }

    @Override
    public final Object invoke(Object preferences, Object completion) {
        switch (mode) {
            case 0:
                // The first argument must be MutablePreferences, otherwise the cast throws
                // ClassCastException before anything is written.
                return ((SequenceWriter) create((MutablePreferences) preferences, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((SequenceWriter) create((MutablePreferences) preferences, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }

    }

    @Override
    public final Object invokeSuspend(Object resumeResult) {
        switch (mode) {
            case 0:
                // Rethrows if resumeResult holds a failure, so nothing is written for a failed
                // resume.
                ResultKt.throwOnFailure(resumeResult);
                ((MutablePreferences) collector).set(SequenceTracker.highWaterKey, new Long(sequenceValue));
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(resumeResult);
                ((MutablePreferences) collector).set(ServerClock.lastServerTimeKey, new Long(sequenceValue));
                return Unit.INSTANCE;
        }

    }
}
