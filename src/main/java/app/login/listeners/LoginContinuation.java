/*
 * Saved state for the suspending LoginActivity.resolveMountChoice. The Device, application and
 * label fields hold its locals and resume point between suspensions, and invokeSuspend re-enters
 * that method with this object.
 */
package app.login.listeners;

import app.device.Device;

import com.brisara.player.DoohApplication;
import com.brisara.player.ui.login.LoginActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of LoginActivity.resolveMountChoice.
public final class LoginContinuation extends ContinuationImpl {

    public final LoginActivity activity;

    public Device firstDevice;
    public Device secondDevice;

    public DoohApplication application;

    public int label;

    public Object result;

    public LoginContinuation(LoginActivity loginActivity, Continuation continuation) {
        super(continuation);
        this.activity = loginActivity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit, the Kotlin coroutine convention for marking a resumed call, before
        // resolveMountChoice reads label.
        this.label |= Integer.MIN_VALUE;
        return this.activity.resolveMountChoice(this);
    }
}
