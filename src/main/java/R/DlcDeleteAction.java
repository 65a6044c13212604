/*
 * Confirms removing one installed add-on package. On kind 1 it deletes the file and rebuilds the
 * launch setup, so the removed package is no longer included, and then redraws the list.
 */
package R;

import android.content.DialogInterface;

import com.mw2.recomp.DlcActivity;

/** The add-ons screen's delete confirmation, picked by kind: 1 deletes the package's file. */
public final class DlcDeleteAction implements DialogInterface.OnClickListener {
    public final DlcActivity activity;
    public final PendingFile item;
    public final int kind;

    public DlcDeleteAction(DlcActivity activity, PendingFile item, int kind) {
        this.activity = activity;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            item.file.delete();
            // LaunchMode is initialized again only after the file is gone, so it sees the reduced
            // set; the list is redrawn last so it shows that result.
            LaunchMode.initialize(activity);
            activity.refreshList();
        }
    }
}
