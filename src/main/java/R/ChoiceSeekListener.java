/*
 * Shows the list option picked on a seek bar in its label and, for changes the user makes, stores
 * that choice in the game preferences. The mode, fixed at construction, selects one of four
 * settings. Every branch first formats options[progress] into a resource string, so the label also
 * follows values set in code. Only when fromUser is true does a branch write a preference, and
 * modes 0 and 1 then refresh the activity's radio group. If the activity's prefs are still unset
 * at that point, a Kotlin uninitialized-property exception is thrown.
 */
package R;

import android.widget.SeekBar;
import android.widget.TextView;

import com.mw2.recomp.SettingsActivity;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * Seek-bar listener for list-based settings: the progress indexes {@link #options}, whose entry
 * is shown in the label, and the chosen step is written to {@link AppPrefs}.
 */
public final class ChoiceSeekListener extends EmptySeekBarListener {
    /**
     * Selects the setting: 0 writes through setSunShadows, 1 writes "scene", 2 writes
     * "detailBias", and any other value writes "botSkill".
     */
    public final int mode;
    public final TextView label;
    public final SettingsActivity settingsActivity;
    /**
     * Progress is used directly as an index into this array, so the bar's maximum must not exceed
     * options.length - 1, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    public final String[] options;

    public ChoiceSeekListener(TextView label, SettingsActivity settingsActivity, String[] options, int mode) {
        super();
        this.mode = mode;
        this.label = label;
        this.settingsActivity = settingsActivity;
        this.options = options;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(seekBar, "bar");
                String str = options[progress];
                String string = settingsActivity.getString(2131690155, str);
                label.setText(string);
                // Changes made in code (fromUser false) only update the label, so restoring a
                // saved position does not write it back.
                if (fromUser) {
                    GamePrefs appPrefs = settingsActivity.prefs;
                    if (appPrefs != null) {
                        appPrefs.setSunShadows(progress);
                        // Runs after the write, so anything it reads from prefs already sees the
                        // new step.
                        settingsActivity.updateRadioGroup();
                        break;
                    } else {
                        // This call always throws; the following throw null only exists to satisfy
                        // the compiler.
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                }
                break;
            case 1:
                Intrinsics.checkNotNullParameter(seekBar, "bar");
                String str2 = options[progress];
                String string2 = settingsActivity.getString(2131690024, str2);
                label.setText(string2);
                if (fromUser) {
                    GamePrefs appPrefs2 = settingsActivity.prefs;
                    if (appPrefs2 != null) {
                        // Goes through beginCustomPresetEdit, unlike modes 2 and default, which
                        // edit getPrefs() directly.
                        appPrefs2.beginCustomPresetEdit().putInt("scene", progress).apply();
                        settingsActivity.updateRadioGroup();
                        break;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                }
                break;
            case 2:
                Intrinsics.checkNotNullParameter(seekBar, "bar");
                String str3 = options[progress];
                String string3 = settingsActivity.getString(2131689650, str3);
                label.setText(string3);
                if (fromUser) {
                    GamePrefs appPrefs3 = settingsActivity.prefs;
                    if (appPrefs3 != null) {
                        // Map slider index to the stored detail-bias value
                        int mapped = GamePrefs.detailBiasValues[progress];
                        if (!ArraysKt.contains(GamePrefs.detailBiasValues, mapped)) {
                            mapped = 1;
                        }
                        // Stores the table entry at the slider position, not the position itself:
                        // progress 2 stores detailBiasValues[2].
                        appPrefs3.getPrefs().edit().putInt("detailBias", mapped).apply();
                        break;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(seekBar, "bar");
                String str4 = options[progress];
                String string4 = settingsActivity.getString(2131689523, str4);
                label.setText(string4);
                if (fromUser) {
                    GamePrefs appPrefs4 = settingsActivity.prefs;
                    if (appPrefs4 != null) {
                        // The stored skill is clamped to 0..3, so progress 5 stores 3.
                        appPrefs4.getPrefs().edit().putInt("botSkill", RangesKt.coerceIn(progress, 0, 3)).apply();
                        break;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                }
                break;
        }
    }
}
