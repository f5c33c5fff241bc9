package app.device;

import continuations.ContinuationImpl;

public final class LogoutContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final DeviceSettingsRepository this$0;

    public LogoutContinuation(DeviceSettingsRepository deviceSettingsRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = deviceSettingsRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label marks this call to clearDeviceState as a resumption, not a
        // fresh start.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.clearDeviceState(this);
    }
}
