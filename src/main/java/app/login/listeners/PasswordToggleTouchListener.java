/*
 * Touch handler for the credential field that turns a tap on the trailing icon into a password
 * visibility toggle and otherwise focuses the field. It reads the end compound drawable and tests
 * whether the touch x lies within the icon width plus end padding from the right edge. A hit flips
 * the activity's passwordVisible flag on ACTION_UP, swaps the transformation method and icon, and
 * restores the cursor; every touch in that zone is consumed. Other touches, or any touch when no
 * end icon is set, request focus on ACTION_DOWN and then hide the keyboard or call
 * focusCredentialField. These return false so the view's own handling still runs.
 */
package app.login.listeners;

import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;

import com.brisara.player.R;
import com.brisara.player.ui.login.LoginActivity;
import com.brisara.player.ui.login.TvCredentialEditText;

import form.LoginFormBinding;
import kotlin.jvm.internal.Intrinsics;

public final class PasswordToggleTouchListener implements View.OnTouchListener {

    public final LoginActivity activity;

    public PasswordToggleTouchListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int textLength;
        LoginActivity loginActivity = this.activity;
        LoginFormBinding loginFormBinding = loginActivity.form;
        if (loginFormBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("form");
            throw null;
        }
        Drawable endIcon = null;
        // Index 2 of getCompoundDrawablesRelative is the end drawable; with none set, the icon hit
        // test is skipped.
        Drawable toggleIcon = ((TvCredentialEditText) loginFormBinding.credentialInput).getCompoundDrawablesRelative()[2];
        if (toggleIcon != null) {
            // Hit zone example: a field width of 600, icon width of 48 and end padding of 16 give
            // a threshold of 600 - 48 - 16 = 536, so touches at x 536 or more hit the icon.
            int iconWidth = toggleIcon.getBounds().width();
            int touchX = (int) motionEvent.getX();
            LoginFormBinding widthForm = loginActivity.form;
            if (widthForm != null) {
                int fieldWidth = ((TvCredentialEditText) widthForm.credentialInput).getWidth();
                LoginFormBinding paddingForm = loginActivity.form;
                if (paddingForm != null) {
                    // Touch landed on the trailing visibility icon
                    if (touchX >= (fieldWidth - iconWidth) - ((TvCredentialEditText) paddingForm.credentialInput).getPaddingEnd()) {
                        // Only ACTION_UP toggles, so one tap flips the state once.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            boolean visible = !loginActivity.passwordVisible;
                            loginActivity.passwordVisible = visible;
                            LoginFormBinding cursorForm = loginActivity.form;
                            if (cursorForm != null) {
                                // The selection end is read first so it can be restored after the
                                // transformation method and icons change.
                                int cursor = ((TvCredentialEditText) cursorForm.credentialInput).getSelectionEnd();
                                LoginFormBinding iconForm = loginActivity.form;
                                if (iconForm != null) {
                                    // The start drawable is kept so only the end icon is replaced.
                                    Drawable startIcon = ((TvCredentialEditText) iconForm.credentialInput).getCompoundDrawablesRelative()[0];
                                    if (visible) {
                                        LoginFormBinding shownForm = loginActivity.form;
                                        if (shownForm != null) {
                                            ((TvCredentialEditText) shownForm.credentialInput).setTransformationMethod(null);
                                            endIcon = loginActivity.getDrawable(R.drawable.ic_tv_visibility_on);
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("form");
                                            throw null;
                                        }
                                    } else {
                                        LoginFormBinding hiddenForm = loginActivity.form;
                                        if (hiddenForm != null) {
                                            ((TvCredentialEditText) hiddenForm.credentialInput).setTransformationMethod(PasswordTransformationMethod.getInstance());
                                            endIcon = loginActivity.getDrawable(R.drawable.ic_tv_visibility_off);
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("form");
                                            throw null;
                                        }
                                    }
                                    LoginFormBinding drawableForm = loginActivity.form;
                                    if (drawableForm != null) {
                                        ((TvCredentialEditText) drawableForm.credentialInput).setCompoundDrawablesRelativeWithIntrinsicBounds(startIcon, null, endIcon, null);
                                        LoginFormBinding selectionForm = loginActivity.form;
                                        if (selectionForm != null) {
                                            TvCredentialEditText input = (TvCredentialEditText) selectionForm.credentialInput;
                                            CharSequence text = input.getText();
                                            if (text != null) {
                                                textLength = text.length();
                                            } else {
                                                textLength = 0;
                                            }
                                            // Clamped to the text length: a cursor of 10 with 8
                                            // characters gives 8, and null text counts as length
                                            // 0.
                                            input.setSelection(Math.min(cursor, textLength));
                                            return true;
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
                        // Touches inside the zone that are not ACTION_UP are consumed too, so the
                        // field does not react to them.
                        return true;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("form");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("form");
                throw null;
            }
        }
        // Outside the icon only ACTION_DOWN acts: focus first, then the same keyboard choice used
        // by the other credential-field handlers.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.requestFocus();
            if (loginActivity.isHardKeyboardAttached()) {
                loginActivity.hideKeyboard();
                return false;
            }
            loginActivity.focusCredentialField();
        }
        return false;
    }
}
