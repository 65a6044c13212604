/*
 * Click handler for SettingsActivity buttons; a fixed action chooses the effect. Action 0 opens
 * InstallActivity, 1 shows a reset confirmation, 2 checks the stored game directory before running
 * SettingsTask, 3 launches the disc image picker on FileBrowserActivity, and any other value opens
 * CamoPacksActivity.
 */
package R;

import android.content.Intent;
import android.view.View;

import com.mw2.recomp.CamoPacksActivity;
import com.mw2.recomp.FileBrowserActivity;
import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.SettingsActivity;

import dialog.AlertBuilder;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsClickListener2 implements View.OnClickListener {
    public final int action;
    public final SettingsActivity activity;

    public SettingsClickListener2(SettingsActivity settingsActivity, int i) {
        this.action = i;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                int i = SettingsActivity.DEFAULT_TAB;
                this.activity.startActivity(new Intent(this.activity, InstallActivity.class));
                return;
            case 1:
                int i2 = SettingsActivity.DEFAULT_TAB;
                AlertBuilder resetDialog = new AlertBuilder(this.activity);
                resetDialog.setTitle(2131689655);
                resetDialog.setMessage(2131689654);
                resetDialog.setNegativeButton(2131689601, null);
                // Nothing is cleared until the user confirms; DialogClickListener action 0 resets
                // the game directory and disc image.
                resetDialog.setPositiveButton(2131689785, new DialogClickListener(this.activity, 0));
                resetDialog.show();
                return;
            case 2:
                SettingsActivity settingsActivity = this.activity;
                GamePrefs gamePrefs = settingsActivity.prefs;
                if (gamePrefs != null) {
                    // The stored directory is read once and used both for the checks and for the
                    // task.
                    String gameDir = gamePrefs.getGameDirectory();
                    boolean standalone = XexExporter.isStandalone;
                    ArrayList directories = GameDirectory.directories;
                    // Any known directory that does not match the path asks for confirmation first.
                    for (GameDirectory entry : (ArrayList<GameDirectory>) directories) {
                        if (!entry.matchesPath(gameDir)) {
                            AlertBuilder dirDialog = new AlertBuilder(settingsActivity);
                            dirDialog.setTitle(2131689542);
                            dirDialog.setMessage(2131689548);
                            dirDialog.setNegativeButton(2131689601, null);
                            // Confirming this dialog opens the document picker through
                            // DialogClickListener action 1 instead of running the task.
                            dirDialog.setPositiveButton(2131689543, new DialogClickListener(settingsActivity, 1));
                            dirDialog.show();
                            return;
                        }
                    }
                    // Reached only when every known directory matches gameDir, including when the
                    // list is empty; SettingsTask action 4 then runs through runWithProgress.
                    settingsActivity.runWithProgress(new SettingsTask(settingsActivity, 4, gameDir));
                    return;
                }
                // Unset prefs throws rather than proceeding with no directory.
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 3:
                this.activity.discImagePicker.launch(new Intent(this.activity, FileBrowserActivity.class));
                return;
            default:
                int i3 = SettingsActivity.DEFAULT_TAB;
                this.activity.startActivity(new Intent(this.activity, CamoPacksActivity.class));
                return;
        }
    }
}
