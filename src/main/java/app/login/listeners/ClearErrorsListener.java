/*
 * Dialog button handler that deletes the persisted error log held in LogStore.logFile, if one is
 * set, and then shows a short toast saying the errors were cleared.
 */
package app.login.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.brisara.player.ui.login.LoginActivity;

import app.logging.LogStore;

import java.io.File;

public final class ClearErrorsListener implements DialogInterface.OnClickListener {

    public final LoginActivity activity;

    public ClearErrorsListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        File file = LogStore.logFile;
        // A null file means nothing was persisted, but the toast still shows.
        if (file != null) {
            file.delete();
        }
        Toast.makeText(this.activity, "Persisted errors cleared", Toast.LENGTH_SHORT).show();
    }
}
