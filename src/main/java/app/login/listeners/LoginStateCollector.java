/*
 * Flow collector that applies login state to the login screen. Variant 0 renders each LoginState
 * into the form, and any other variant opens the player on every emitted value. In variant 0,
 * loading is true only for LoginInProgress; it shows the spinner and loading text and disables
 * submit, retry and the input. A LoginFailed shows its message and a retry button if retryable,
 * and moves focus to retry or to the input. Other states show the session-expired message or hide
 * the error. emit returns Unit without suspending.
 */
package app.login.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brisara.player.ui.login.LoginActivity;
import com.brisara.player.ui.login.TvCredentialEditText;

import form.LoginFormBinding;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.FlowCollector;
import login.LoginFailed;
import login.LoginInProgress;
import login.LoginState;

public final class LoginStateCollector implements FlowCollector {

    /**
     * 0 renders login state; any other value treats each emission as a signal to open the player.
     */
    public final int variant;

    public final LoginActivity activity;

    public LoginStateCollector(LoginActivity loginActivity, int variant) {
        this.variant = variant;
        this.activity = loginActivity;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        switch (this.variant) {
            case 0:
                // Unchecked cast, so a value that is not a LoginState would throw
                // ClassCastException.
                LoginState loginState = (LoginState) value;
                LoginActivity loginActivity = this.activity;
                LoginFormBinding progressForm = loginActivity.form;
                if (progressForm != null) {
                    ProgressBar progressBar = (ProgressBar) progressForm.progressBar;
                    // Every other state counts as idle. For example, LoginInProgress gives VISIBLE
                    // with the controls disabled, while LoginFailed gives GONE with them enabled.
                    boolean loading = loginState instanceof LoginInProgress;
                    progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                    LoginFormBinding loadingForm = loginActivity.form;
                    if (loadingForm != null) {
                        ((TextView) loadingForm.loadingText).setVisibility(loading ? View.VISIBLE : View.GONE);
                        LoginFormBinding submitForm = loginActivity.form;
                        if (submitForm != null) {
                            ((Button) submitForm.submitButton).setEnabled(!loading);
                            LoginFormBinding inputForm = loginActivity.form;
                            if (inputForm != null) {
                                ((TvCredentialEditText) inputForm.credentialInput).setEnabled(!loading);
                                LoginFormBinding retryForm = loginActivity.form;
                                if (retryForm != null) {
                                    ((Button) retryForm.retryButton).setEnabled(!loading);
                                    // An error clears isSessionEnded, so a later non-error state hides
                                    // the error instead of showing the expired-session message.
                                    if (loginState instanceof LoginFailed) {
                                        loginActivity.isSessionEnded = false;
                                        LoginFormBinding messageForm = loginActivity.form;
                                        if (messageForm != null) {
                                            TextView errorText = (TextView) messageForm.errorText;
                                            LoginFailed error = (LoginFailed) loginState;
                                            // canRetry controls both the retry button's visibility
                                            // and where focus goes next.
                                            boolean canRetry = error.canRetry;
                                            errorText.setText(error.message);
                                            LoginFormBinding errorVisibleForm = loginActivity.form;
                                            if (errorVisibleForm != null) {
                                                ((TextView) errorVisibleForm.errorText).setVisibility(View.VISIBLE);
                                                LoginFormBinding retryVisibleForm = loginActivity.form;
                                                if (retryVisibleForm != null) {
                                                    ((Button) retryVisibleForm.retryButton).setVisibility(!canRetry ? View.GONE : View.VISIBLE);
                                                    // A retryable error focuses the retry button; a
                                                    // non-retryable one returns focus to the credential
                                                    // field.
                                                    if (canRetry) {
                                                        LoginFormBinding retryFocusForm = loginActivity.form;
                                                        if (retryFocusForm != null) {
                                                            ((Button) retryFocusForm.retryButton).requestFocus();
                                                        } else {
                                                            Intrinsics.throwUninitializedPropertyAccessException("form");
                                                            throw null;
                                                        }
                                                    } else {
                                                        LoginFormBinding inputFocusForm = loginActivity.form;
                                                        if (inputFocusForm != null) {
                                                            ((TvCredentialEditText) inputFocusForm.credentialInput).requestFocus();
                                                        } else {
                                                            Intrinsics.throwUninitializedPropertyAccessException("form");
                                                            throw null;
                                                        }
                                                    }
                                                } else {
                                                    Intrinsics.throwUninitializedPropertyAccessException("form");
                                                    throw null;
                                                }
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("form");
                                                throw null;
                                            }
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("form");
                                            throw null;
                                        }
                                    } else if (loginActivity.isSessionEnded) {
                                        loginActivity.showSessionExpired();
                                        LoginFormBinding expiredForm = loginActivity.form;
                                        if (expiredForm != null) {
                                            ((Button) expiredForm.retryButton).setVisibility(View.GONE);
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("form");
                                            throw null;
                                        }
                                    } else {
                                        // A non-error state with no ended session hides both the
                                        // error text and the retry button.
                                        LoginFormBinding clearErrorForm = loginActivity.form;
                                        if (clearErrorForm != null) {
                                            ((TextView) clearErrorForm.errorText).setVisibility(View.GONE);
                                            LoginFormBinding clearRetryForm = loginActivity.form;
                                            if (clearRetryForm != null) {
                                                ((Button) clearRetryForm.retryButton).setVisibility(View.GONE);
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("form");
                                                throw null;
                                            }
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("form");
                                            throw null;
                                        }
                                    }
                                    // Unit is returned directly, never the suspended marker, so
                                    // the collecting coroutine continues at once.
                                    return Unit.INSTANCE;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("form");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("form");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("form");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("form");
                    throw null;
                }
                // Reached if form is unassigned, before any view changes.
                Intrinsics.throwUninitializedPropertyAccessException("form");
                throw null;
            default:
                // The emitted value itself is ignored; only the emission matters here.
                LoginActivity.openPlayer(this.activity);
                return Unit.INSTANCE;
        }
    }
}
