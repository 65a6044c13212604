/*
 * Click handler on the settings screen that deletes files and then refreshes a status line. Action
 * 0 deletes every file returned by collectCacheFiles; any other action deletes four fixed log and
 * crash files from the app's files directory. Either way it then writes a summary string into the
 * status view and calls runStatusCheck with that view, so the check runs after the deletions.
 */
package R;

import android.view.View;
import android.widget.TextView;

import com.mw2.recomp.R;
import com.mw2.recomp.SettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ClearCacheListener implements View.OnClickListener {
    public final int action;
    public final TextView status;
    public final SettingsActivity activity;

    /**
     * Argument order picks the action: TextView first selects log clearing (action 1),
     * SettingsActivity first selects cache clearing (action 0).
     */
    public ClearCacheListener(TextView textView, SettingsActivity settingsActivity) {
        this.action = 1;
        this.status = textView;
        this.activity = settingsActivity;
    }

    public ClearCacheListener(SettingsActivity settingsActivity, TextView textView) {
        this.action = 0;
        this.activity = settingsActivity;
        this.status = textView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                SettingsActivity settingsActivity = this.activity;
                for (File cacheFile : settingsActivity.collectCacheFiles()) {
                    try {
                        // Delete results are ignored and throwables are swallowed, so one
                        // undeletable file never stops the rest of the loop.
                        cacheFile.delete();
                    } catch (Throwable ignored) {
                    }
                }
                TextView statusView = this.status;
                statusView.setText(settingsActivity.getString(R.string.settings_cached_game_files_cleared_summary));
                settingsActivity.runStatusCheck(statusView);
                return;
            default:
                SettingsActivity settingsActivity2 = this.activity;
                for (String logName : CollectionsKt.listOf(new String[]{"game.log", "launcher.log", "last-crash-game.txt", "last-crash-launcher.txt"})) {
                    try {
                        new File(settingsActivity2.getFilesDir(), logName).delete();
                    } catch (Throwable ignored) {
                    }
                }
                TextView statusView2 = this.status;
                statusView2.setText(settingsActivity2.getString(R.string.settings_log_files_cleared_summary));
                settingsActivity2.runStatusCheck(statusView2);
                return;
        }
    }
}
