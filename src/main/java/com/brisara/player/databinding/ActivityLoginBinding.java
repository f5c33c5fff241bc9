package com.brisara.player.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brisara.player.R;

import form.LoginFormBinding;

/**
 * View binding for layouts activity_login and activity_login_mount_portrait (same root type and
 * ids), written by hand.
 */
public final class ActivityLoginBinding {
    private final FrameLayout rootView;
    public final LinearLayout brandCard;
    public final ConstraintLayout content;
    public final LoginFormBinding form;
    public final TextView passwordToggle;
    public final TextView title;

    /**
     * An id missing from the inflated layout leaves its field null. A missing form makes
     * LoginFormBinding.bind fail at once with a NullPointerException.
     */
    private ActivityLoginBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.brandCard = rootView.findViewById(R.id.brandCard);
        this.content = rootView.findViewById(R.id.content);
        this.form = LoginFormBinding.bind(rootView.findViewById(R.id.form));
        this.passwordToggle = rootView.findViewById(R.id.passwordToggle);
        this.title = rootView.findViewById(R.id.title);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * root must be a FrameLayout, the root type of both layouts, or the cast throws
     * ClassCastException.
     */
    public static ActivityLoginBinding bind(View root) {
        return new ActivityLoginBinding((FrameLayout) root);
    }
}
