package app.login.listeners;

import com.brisara.player.ui.login.LoginActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * The two collectors of the login screen, launched by AppTaskCoroutine body 5: kind 1 draws the
 * login state, kind 2 opens the player on a login event.
 */
public final class LoginSetupCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final LoginActivity activity;

    public final int kind;

    public int label;

    public LoginSetupCoroutine(LoginActivity loginActivity, Continuation continuation, int kind) {
        super(2, continuation);
        this.activity = loginActivity;
        this.kind = kind;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new LoginSetupCoroutine(this.activity, completion, this.kind);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LoginSetupCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Label 0 is the first run. Label 1 is the resume after the collection suspended.
        switch (this.label) {
            case 0: {
                ResultKt.throwOnFailure(result);
                // The label is set before the call, so a resume after suspension lands in case 1.
                // That case only rethrows a failure.
                this.label = 1;
                // Any kind other than 1 collects the auth state.
                Object collected = this.kind == 1
                        ? LoginSetupCoroutineKt.collectReadOnlyState(this.activity, this)
                        : LoginSetupCoroutineKt.collectAuthState(this.activity, this);
                // The collection suspended; its outcome comes back later through resume into case
                // 1.
                if (collected == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return collected;
                }
                return Unit.INSTANCE;
            }
            case 1:
                ResultKt.throwOnFailure(result);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
