package app.heartbeat;

import androidx.datastore.preferences.core.MutablePreferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import app.network.ServerClock;

// Mode 0 stores the sequence high-water mark, any other mode the last server time
public final class SequenceWriter extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Chooses which key invokeSuspend writes. The create method keeps mode 0 and maps every other
     * mode to 1.
     */
    public final int mode;

    public final long sequenceValue;
    /**
     * The preferences entry passed to invoke, set only through create.
     */
    public Object collector;

    public SequenceWriter(long sequenceValue, Continuation continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.sequenceValue = sequenceValue;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (mode) {
            case 0:
                SequenceWriter sequenceWriter = new SequenceWriter(sequenceValue, continuation, 0);
                sequenceWriter.collector = obj;
                return sequenceWriter;
            default:
                SequenceWriter sequenceWriter2 = new SequenceWriter(sequenceValue, continuation, 1);
                sequenceWriter2.collector = obj;
                return sequenceWriter2;
        }

    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (mode) {
            case 0:
                return ((SequenceWriter) create((MutablePreferences) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((SequenceWriter) create((MutablePreferences) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }

    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (mode) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // A failed resume value is rethrown here, so nothing is written on failure.
                ResultKt.throwOnFailure(obj);
                ((MutablePreferences) collector).set(SequenceTracker.highWaterKey, new Long(sequenceValue));
                return Unit.INSTANCE;
            default:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                ((MutablePreferences) collector).set(ServerClock.lastServerTimeKey, new Long(sequenceValue));
                return Unit.INSTANCE;
        }

    }
}
