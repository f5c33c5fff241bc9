package app.device;

import continuations.ContinuationImpl;

public final class SessionContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final LastSlotStore this$0;

    public SessionContinuation(LastSlotStore lastSlotStore, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = lastSlotStore;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label tells loadMount that this call resumes a suspended run.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.loadMount(this);
    }
}
