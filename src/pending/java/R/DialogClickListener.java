/*
 * Dialog button handler for SettingsActivity whose fixed action picks one of three effects:
 * clearing the stored game directory and disc image, launching the shaderFolderPicker with an
 * open-document intent, or opening XexExporter.buildDocUrl in a viewer.
 */
package R;

import android.content.DialogInterface;
import android.content.Intent;

import com.mw2.recomp.SettingsActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SettingsActivity activity;

    public DialogClickListener(SettingsActivity settingsActivity, int i) {
        this.action = i;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                SettingsActivity settingsActivity = this.activity;
                GamePrefs gamePrefs = settingsActivity.prefs;
                String str = "";
                // prefs is a late-initialised field; reading it before it is set throws an
                // uninitialised-property exception instead of continuing.
                if (gamePrefs != null) {
                    gamePrefs.setGameDirectory("");
                    GamePrefs gamePrefs2 = settingsActivity.prefs;
                    if (gamePrefs2 != null) {
                        // Both the directory and the discImage key are reset to an empty string,
                        // and commit writes synchronously so updateDiscLabel sees the cleared
                        // value.
                        gamePrefs2.getPrefs().edit().putString("discImage", str).commit();
                        settingsActivity.updateDiscLabel();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 1:
                // The picker accepts any openable document of any MIME type.
                this.activity.shaderFolderPicker.launch(new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("*/*"));
                return;
            default:
                int i2 = SettingsActivity.DEFAULT_TAB;
                this.activity.startActivity(new Intent("android.intent.action.VIEW", XexExporter.buildDocUrl));
                return;
        }
    }
}
