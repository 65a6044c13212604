/*
 * Runs on a worker thread. It calls the edit with the saves folder, reads the count the edit
 * returns, and posts a toast back to the UI thread, because Toast must be shown there. A failing
 * edit is logged to DebugLog and counted as zero, so the player still gets a message.
 */
package app.launcher.task;

import android.widget.Toast;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;
import com.mw2.recomp.R;

import java.io.File;

import kotlin.jvm.functions.Function1;

/**
 * Runs a save edit (MenuAction 1, 9, 10) off the UI thread on the running title's saves folder,
 * then tells the player: doneMessage when a save was changed, save_edit_none when none was.
 */
public final class BackgroundTask implements Runnable {
    public final Function1 edit;
    public final GameActivity activity;
    public final int doneMessage;

    public BackgroundTask(Function1 edit, GameActivity activity, int doneMessage) {
        this.edit = edit;
        this.activity = activity;
        this.doneMessage = doneMessage;
    }

    @Override
    public final void run() {
        int edited;
        try {
            // The edit must return a Number; any other result throws ClassCastException, which the
            // catch below turns into zero edits.
            edited = ((Number) edit.invoke(savesDir(activity))).intValue();
        } catch (Exception e) {
            core.DebugLog.log(activity, "save edit failed: " + e);
            edited = 0;
        }
        // Chosen before posting, so the UI runnable only shows the message.
        final int message = edited > 0 ? doneMessage : R.string.save_edit_none;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** The saves folder of the running title, in its folder of the game directory (as the settings' storage summary counts it). */
    public static File savesDir(GameActivity activity) {
        String chosen = activity.prefs.getGameDirectory();
        // An empty game directory pref falls back to "game" under external app files, or under
        // internal files when external storage is unavailable.
        File root = chosen.length() > 0 ? new File(chosen)
                : new File(activity.getExternalFilesDir(null) != null ? activity.getExternalFilesDir(null) : activity.getFilesDir(), "game");
        return new File(NativeBridge.INSTANCE.title().directoryIn(root), "saves");
    }
}
