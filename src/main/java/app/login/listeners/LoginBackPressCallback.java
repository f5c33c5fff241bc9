/*
 * Back-press handler shared by the login and orientation setup screens. Variant 0 reconnects from
 * the login screen and variant 1 steps the orientation setup back. The callback is built enabled,
 * so it replaces the default back action for its owner.
 */
package app.login.listeners;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.brisara.player.ui.login.LoginActivity;
import com.brisara.player.ui.setup.OrientationSetupActivity;

// One callback for two owners: 0 = login screen, 1 = orientation setup.
public final class LoginBackPressCallback extends OnBackPressedCallback {

    public final int variant;

    /**
     * Held as Object and cast by variant, so a variant that does not match the owner's type throws
     * ClassCastException.
     */
    public final Object target;

    /**
     * Callbacks built here start enabled.
     */
    public LoginBackPressCallback(ComponentActivity activity, int variant) {
        super(true);
        this.variant = variant;
        this.target = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        int variant = this.variant;
        Object target = this.target;
        // Variants other than 0 and 1 consume the back press and do nothing.
        switch (variant) {
            case 0: {
                LoginActivity loginActivity = (LoginActivity) target;
                loginActivity.reconnect();
                return;
            }
            case 1: {
                OrientationSetupActivity orientationSetupActivity = (OrientationSetupActivity) target;
                // From the direction step, back returns to the orientation step. From any other
                // step, including the permission step, finishAffinity closes this activity and the
                // ones below it with the same affinity.
                if (orientationSetupActivity.isDirectionStep) {
                    orientationSetupActivity.showOrientationStep();
                } else if (orientationSetupActivity.isPermissionStep) {
                    orientationSetupActivity.finishAffinity();
                } else {
                    orientationSetupActivity.finishAffinity();
                }
                return;
            }
        }
    }

}
