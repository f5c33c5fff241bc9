package app.device;

import continuations.ContinuationImpl;

public final class ProvisionContinuation extends ContinuationImpl {
    public Session L$0;
    public Object result;
    public int label;
    public final DeviceSettingsRepository this$0;

    public ProvisionContinuation(DeviceSettingsRepository deviceSettingsRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = deviceSettingsRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label marks a resumption of syncConfig. The session carried
        // across suspension is kept in L$0.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.syncConfig(this);
    }
}
