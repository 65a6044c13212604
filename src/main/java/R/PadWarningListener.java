/*
 * Answers the gamepad warning dialog by starting the chosen GameVariant through
 * GameVariant.startGame, passing the stored level string and an empty last argument. Kind 0 only
 * starts the game. Any other kind first records seenPadWarning as true in the activity's
 * preferences through AppUtils.putBoolean, then starts the game the same way.
 */
package R;

import android.content.DialogInterface;

import com.mw2.recomp.MainActivity;

import app.launcher.AppUtils;

import core.GameVariant;

public final class PadWarningListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final GameVariant target;
    /** The level to start, "" for none (MainActivity.launchVariant). */
    public final String singlePlayer;

    /**
     * This form is for launches with no level, and singlePlayer gets the empty string.
     */
    public PadWarningListener(MainActivity activity, GameVariant target, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
        this.singlePlayer = "";
    }

    /**
     * In both constructors kind comes last, and here the level string is kept exactly as given.
     */
    public PadWarningListener(MainActivity activity, GameVariant target, String singlePlayer, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
        this.singlePlayer = singlePlayer;
    }

    /** Pad warning dialog click listener */
    @Override
    public final void onClick(DialogInterface dlg, int which) {
        GameVariant title = this.target;
        MainActivity activity = this.activity;

        switch (kind) {
            // Continue
            case 0:
                GameVariant.startGame(activity, title, this.singlePlayer, "");
                return;

            // Don't remind me again
            default:
                GamePrefs prefs = activity.prefs;
                AppUtils.putBoolean(prefs, "seenPadWarning", true);
                GameVariant.startGame(activity, title, this.singlePlayer, "");
                return;
        }
    }
}
