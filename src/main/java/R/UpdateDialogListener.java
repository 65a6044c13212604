/*
 * Handles the launcher update dialog for one update tag. Kind 0 hands the tag to
 * MainActivity.openUpdate, and any other kind stores it under seenUpdateTag in the activity's
 * shared preferences.
 */
package R;

import android.content.DialogInterface;

import com.mw2.recomp.MainActivity;

/** Launcher update dialog listener */
public final class UpdateDialogListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final MainActivity activity;
    public final String value;

    public UpdateDialogListener(MainActivity activity, String value, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String tag = this.value;
        MainActivity activity = this.activity;

        switch (this.kind) {
            // Open the update
            case 0:
                activity.openUpdate(tag);
                return;

            // Remember this update as seen
            default:
                GamePrefs prefs = activity.prefs;
                // apply() writes to disk asynchronously, so the click never waits on storage,
                // while later reads in this process already see the new tag.
                prefs.getPrefs().edit().putString("seenUpdateTag", tag).apply();
                return;
        }
    }
}
