package app.device;

import continuations.ContinuationImpl;

public final class LoginContinuation extends ContinuationImpl {
    public String L$0;
    public String L$1;
    public Object result;
    public final LastSlotStore this$0;
    public int label;

    public LoginContinuation(LastSlotStore lastSlotStore, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = lastSlotStore;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label marks a resumption. The saved arguments sit in L$0 and
        // L$1, not in the nulls passed.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.resumeSlot(null, null, this);
    }
}
