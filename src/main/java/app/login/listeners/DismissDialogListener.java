/*
 * Dialog button handler that only dismisses the dialog it was clicked in, whichever button fired.
 */
package app.login.listeners;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
