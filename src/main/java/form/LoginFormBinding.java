package form;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brisara.player.R;
import com.brisara.player.ui.login.TvCredentialEditText;

/**
 * View binding for layout login_form (included as @id/form by both login layouts), written by hand.
 */
public final class LoginFormBinding {
    private final ScrollView rootView;
    public final TvCredentialEditText credentialInput;
    public final TextView errorText;
    public final TextView hintText;
    public final TextView loadingText;
    public final Button loginButton;
    public final ProgressBar progressBar;
    public final Button secondaryButton;
    public final TextView sessionMessage;
    /** The listeners' names for loginButton and secondaryButton. */
    public final Button submitButton;
    public final Button retryButton;

    private LoginFormBinding(ScrollView rootView) {
        this.rootView = rootView;
        this.credentialInput = rootView.findViewById(R.id.credentialInput);
        this.errorText = rootView.findViewById(R.id.errorText);
        this.hintText = rootView.findViewById(R.id.hintText);
        this.loadingText = rootView.findViewById(R.id.loadingText);
        this.loginButton = rootView.findViewById(R.id.loginButton);
        this.progressBar = rootView.findViewById(R.id.progressBar);
        this.secondaryButton = rootView.findViewById(R.id.secondaryButton);
        this.sessionMessage = rootView.findViewById(R.id.sessionMessage);
        // Aliases, not separate views: a listener set through either name replaces one set through
        // the other.
        this.submitButton = this.loginButton;
        this.retryButton = this.secondaryButton;
    }

    public ScrollView getRoot() {
        return rootView;
    }

    public static LoginFormBinding bind(View root) {
        // root must be the form's ScrollView. A null root passes the cast and fails at the first
        // findViewById.
        return new LoginFormBinding((ScrollView) root);
    }
}
