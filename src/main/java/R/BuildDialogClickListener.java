/*
 * Handles a button click in a BuildActivity dialog. Kind 0 finishes the activity, and any other
 * kind calls openDownloadUrl on it.
 */
package R;

import android.content.DialogInterface;

import com.mw2.recomp.BuildActivity;

public final class BuildDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BuildActivity activity;

    public BuildDialogClickListener(BuildActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        BuildActivity buildActivity = this.activity;
        // The kind fixed at construction picks the action, not the clicked button index i, so one
        // listener instance always does the same thing.
        switch (this.kind) {
            case 0: {
                int flags = BuildActivity.DEFAULT_FLAGS;
                buildActivity.finish();
                break;
            }
            default: {
                int flags = BuildActivity.DEFAULT_FLAGS;
                buildActivity.openDownloadUrl();
                break;
            }
        }
    }
}
