/*
 * Gives a confirmation dialog's cancel button the same effect as Back: pressing it cancels the
 * dialog, so whatever cancel handling the dialog has runs on either path.
 */
package R;

import android.content.DialogInterface;

/**
 * The cancel button of GameActivity.showConfirmDialog (MenuAction 7 passes kind 1, 8 kind 0): it
 * cancels the dialog, so its cancel listener runs as on Back.
 */
public final class ConfirmListener implements DialogInterface.OnClickListener {
    public final int kind;

    public ConfirmListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
