/*
 * Records a driver choice in GameActivity's settings: it marks the choice as made, then stores a
 * driver directory and a library picked by the integer choice. Choice 0 stores empty strings for
 * both, 1 stores defaultValue with the preset's library, and any other value stores primaryValue
 * with alternateValue. It returns Unit, and throws if the activity's settings are null at any of
 * its three reads.
 */
package R;

import com.mw2.recomp.GameActivity;

import d0.Function1;
import e0.Intrinsics;
import S.Unit;

public final class ResolutionSettingCallback implements Function1 {
    public final GameActivity activity;
    public final String alternateValue;
    public final String defaultValue;
    public final String primaryValue;
    public final DriverEntry preset;

    public ResolutionSettingCallback(GameActivity activity, String defaultValue, String primaryValue,
                                     DriverEntry preset, String alternateValue) {
        this.activity = activity;
        this.defaultValue = defaultValue;
        this.primaryValue = primaryValue;
        this.preset = preset;
        this.alternateValue = alternateValue;
    }

    @Override
    public final Object c(Object obj) {
        String str;
        int choice = (Integer) obj;
        AppPrefs appPrefs = this.activity.settings;
        if (appPrefs != null) {
            // The chosen flag is saved before the directory and library, so it stays set even if a
            // later read of settings finds null and throws.
            appPrefs.setDriverChoiceMade(true);
            AppPrefs appPrefs2 = this.activity.settings;
            if (appPrefs2 != null) {
                if (choice != 0) {
                    if (choice != 1) {
                        str = this.primaryValue;
                    } else {
                        str = this.defaultValue;
                        Intrinsics.b(str);
                    }
                } else {
                    str = "";
                }
                appPrefs2.setDriverDirectory(str);
                AppPrefs appPrefs3 = this.activity.settings;
                if (appPrefs3 != null) {
                    appPrefs3.setDriverLibrary(choice != 0 ?
                            choice != 1 ? this.alternateValue : this.preset.library : "");
                    return Unit.c;
                }
                Intrinsics.g("prefs");
                throw null;
            }
            Intrinsics.g("prefs");
            throw null;
        }
        Intrinsics.g("prefs");
        throw null;
    }
}
