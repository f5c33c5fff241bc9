package com.brisara.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisara.player.R;

/**
 * View binding for layout activity_orientation_setup, written by hand.
 */
public final class ActivityOrientationSetupBinding {
    private final LinearLayout rootView;
    public final Button directionBackButton;
    public final LinearLayout directionStep;
    public final ImageView landscapeIcon;
    public final LinearLayout landscapeCard;
    public final TextView landscapeLabel;
    public final ImageView landscapeRadio;
    public final ImageView leftCardCheckmark;
    public final FrameLayout leftSideCard;
    public final LinearLayout orientationActions;
    public final LinearLayout orientationCard;
    public final TextView orientationFooter;
    public final LinearLayout orientationStep;
    public final TextView orientationSubtitle;
    public final TextView orientationTitle;
    public final Button permissionButton;
    public final LinearLayout permissionStep;
    public final LinearLayout portraitCard;
    public final ImageView portraitIcon;
    public final TextView portraitLabel;
    public final ImageView portraitRadio;
    public final ImageView rightCardCheckmark;
    public final FrameLayout rightSideCard;

    /**
     * Each view is looked up once. An id absent from the layout leaves its field null, with no
     * error here, and the failure only shows at first use.
     */
    private ActivityOrientationSetupBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.directionBackButton = rootView.findViewById(R.id.directionBackButton);
        this.directionStep = rootView.findViewById(R.id.directionStep);
        this.landscapeIcon = rootView.findViewById(R.id.landscapeIcon);
        this.landscapeCard = rootView.findViewById(R.id.landscapeCard);
        this.landscapeLabel = rootView.findViewById(R.id.landscapeLabel);
        this.landscapeRadio = rootView.findViewById(R.id.landscapeRadio);
        this.leftCardCheckmark = rootView.findViewById(R.id.leftCardCheckmark);
        this.leftSideCard = rootView.findViewById(R.id.leftSideCard);
        this.orientationActions = rootView.findViewById(R.id.orientationActions);
        this.orientationCard = rootView.findViewById(R.id.orientationCard);
        this.orientationFooter = rootView.findViewById(R.id.orientationFooter);
        this.orientationStep = rootView.findViewById(R.id.orientationStep);
        this.orientationSubtitle = rootView.findViewById(R.id.orientationSubtitle);
        this.orientationTitle = rootView.findViewById(R.id.orientationTitle);
        this.permissionButton = rootView.findViewById(R.id.permissionButton);
        this.permissionStep = rootView.findViewById(R.id.permissionStep);
        this.portraitCard = rootView.findViewById(R.id.portraitCard);
        this.portraitIcon = rootView.findViewById(R.id.portraitIcon);
        this.portraitLabel = rootView.findViewById(R.id.portraitLabel);
        this.portraitRadio = rootView.findViewById(R.id.portraitRadio);
        this.rightCardCheckmark = rootView.findViewById(R.id.rightCardCheckmark);
        this.rightSideCard = rootView.findViewById(R.id.rightSideCard);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityOrientationSetupBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the root's layout_ attributes from XML are not applied until
        // setContentView or addView gives it one.
        View root = inflater.inflate(R.layout.activity_orientation_setup, null, false);
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        return new ActivityOrientationSetupBinding((LinearLayout) root);
    }
}
