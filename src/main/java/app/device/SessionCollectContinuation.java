package app.device;

import kotlin.coroutines.Continuation;

import continuations.ContinuationImpl;

public final class SessionCollectContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final TransformingFlow this$0;

    public SessionCollectContinuation(TransformingFlow transformingFlow, Continuation continuation) {
        super(continuation);
        this.this$0 = transformingFlow;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label marks a resumption of emit. The null passed is not the
        // emitted value.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
