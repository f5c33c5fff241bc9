package app.login.listeners;

import androidx.activity.OnBackPressedCallback;

import com.brisara.player.ui.login.LoginActivity;
import com.brisara.player.ui.setup.OrientationSetupActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

// One callback for three owners: 0 = login screen, 1 = orientation setup, 2 = fragment back stack.
public final class LoginBackPressCallback extends OnBackPressedCallback {

    public final int variant;

    public final Object target;

    /**
     * Callbacks built here start enabled. The fragment manager constructor starts disabled.
     */
    public LoginBackPressCallback(i.i_2 activity, int variant) {
        super(true);
        this.variant = variant;
        this.target = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        int variant = this.variant;
        Object obj = this.target;
        switch (variant) {
            case 0: {
                LoginActivity loginActivity = (LoginActivity) obj;
                int flag = LoginActivity.DEFAULT_FLAG;
                loginActivity.reconnect();
                return;
            }
            case 1: {
                OrientationSetupActivity orientationSetupActivity = (OrientationSetupActivity) obj;
                // On the direction step, back returns to the orientation step. On any other step,
                // back closes the whole task.
                if (orientationSetupActivity.isDirectionStep) {
                    orientationSetupActivity.showOrientationStep();
                } else if (orientationSetupActivity.isPermissionStep) {
                    orientationSetupActivity.finishAffinity();
                } else {
                    orientationSetupActivity.finishAffinity();
                }
                return;
            }
            default: {
                z0.n_2 fragmentManager = (z0.n_2) obj;
                // When g.a is set, the last back stack record is popped and run. Otherwise the
                // call is handed on to f.c().
                fragmentManager.e(true);
                if (fragmentManager.g.a) {
                    fragmentManager.e(false);
                    fragmentManager.d(true);
                    ArrayList records = fragmentManager.B;
                    ArrayList isPop = fragmentManager.C;
                    ArrayList backStack = fragmentManager.d;
                    int lastIndex;
                    // lastIndex is the top entry, or -1 when the stack is empty. When -1, nothing
                    // is popped, but k() and the cleanup of null entries still run.
                    if (backStack != null && !backStack.isEmpty()) {
                        lastIndex = fragmentManager.d.size() - 1;
                    } else {
                        lastIndex = -1;
                    }
                    if (lastIndex >= 0) {
                        for (int index = fragmentManager.d.size() - 1; index >= lastIndex; index--) {
                            records.add((z0.a_2) fragmentManager.d.remove(index));
                            isPop.add(Boolean.TRUE);
                        }
                        fragmentManager.b = true;
                        // a() runs in finally, so the manager's state is reset even if running the
                        // records throws.
                        try {
                            fragmentManager.j(fragmentManager.B, fragmentManager.C);
                        } finally {
                            fragmentManager.a();
                        }
                    }
                    fragmentManager.k();
                    ((HashMap) fragmentManager.c.g).values().removeAll(Collections.singleton(null));
                } else {
                    fragmentManager.f.c();
                }
                return;
            }
        }
    }

    /**
     * Variant 2 is fixed here. Only this constructor creates the fragment back stack owner.
     */
    public LoginBackPressCallback(z0.n_2 fragmentManager) {
        super(false);
        this.variant = 2;
        this.target = fragmentManager;
    }
}
