package R;

import android.content.DialogInterface;

import com.mw2.recomp.MainActivity;

import app.launcher.AppUtils;

/**
 * Kind 0 launches the target. Any other kind first stores seenPadWarning and then launches the
 * same way.
 */
public final class PadWarningListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final GameMode target;

    public PadWarningListener(MainActivity activity, GameMode target, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
    }

    /** Pad warning dialog click listener */
    @Override
    public final void onClick(DialogInterface dlg, int which) {
        GameMode title = this.target;
        MainActivity activity = this.activity;

        switch (kind) {
            // Continue
            case 0:
                GameLauncher.Companion.launch(title, activity, new ProcessRoleSupplier(0));
                return;

            // Don't remind me again
            default:
                GamePrefs prefs = activity.prefs;
                // The flag is written before the launch call, so it is stored whatever the launch
                // does to this activity.
                AppUtils.putBoolean(prefs, "seenPadWarning", true);
                GameLauncher.Companion.launch(title, activity, new ProcessRoleSupplier(0));
                return;
        }
    }
}
