package app.device;

import com.brisara.player.data.model.DeviceLoginResponse;

import continuations.ContinuationImpl;

public final class LoginResponseContinuation extends ContinuationImpl {
    public DeviceLoginResponse L$0;
    public Object result;
    public int label;
    public final DeviceSettingsRepository this$0;

    public LoginResponseContinuation(DeviceSettingsRepository deviceSettingsRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = deviceSettingsRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label marks a resumption. The response carried across suspension
        // is in L$0, not in the null passed.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.applyLoginResponse(null, this);
    }
}
