/*
 * Turns a seek bar's progress into a setting value chosen by mode. It shows the formatted value in
 * the label on every change and writes it to the game preferences only when the user made the
 * change. Some modes offset the progress (resolution from 35, render scale from 1, field of view
 * from 65). Others multiply it (texture budget by 128, sharpening by 10), index a list (frame
 * limit) or store it as is (bot count). Modes 0 to 2 then refresh the activity's radio group.
 * Unset prefs raise a Kotlin uninitialized-property exception.
 */
package R;

import android.widget.SeekBar;
import android.widget.TextView;

import com.mw2.recomp.SettingsActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * Seek-bar listener that writes progress back into {@link AppPrefs} while keeping the matching
 * label in sync. The mode selects which setting the bar controls.
 */
public final class SettingsSeekListener extends EmptySeekBarListener {
    /**
     * 0 resolution scale, 1 frame limit, 2 render scale, 3 field of view, 4 texture budget, 5
     * sharpening, any other value bot count.
     */
    public final int mode;
    public final TextView label;
    public final SettingsActivity settingsActivity;

    public SettingsSeekListener(TextView textView, SettingsActivity settingsActivity, int i) {
        super();
        this.mode = i;
        this.label = textView;
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        TextView textView = label;
        SettingsActivity settingsActivity = this.settingsActivity;
        Intrinsics.checkNotNullParameter(seekBar, "bar");
        switch (mode) {
            case 0:
                Object[] objArr = new Object[1];
                // Progress 0 shows 35 and progress 65 shows 100.
                int percent = i + 35;
                objArr[0] = percent;

                textView.setText(settingsActivity.getString(2131690017, objArr));
                if (z) {
                    GamePrefs appPrefs = settingsActivity.prefs;
                    if (appPrefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // Stores percent / 100 clamped to 0.35..1.0: progress 50 gives 85 and stores
                    // 0.85, while progress 80 gives 115 and stores 1.0.
                    appPrefs.beginCustomPresetEdit().putFloat("resolutionScale", RangesKt.coerceIn(percent / 100.0f, 0.35f, 1.0f)).apply();
                    settingsActivity.updateRadioGroup();
                }
                break;
            case 1:
                int i2 = SettingsActivity.DEFAULT_INDEX;
                textView.setText(settingsActivity.formatChoice(i));
                if (z) {
                    // Position 0 means the cap follows the screen: the explicit fpsLimit key is
                    // removed and fpsCapFollowsScreen is set to true in the same edit.
                    if (i == 0) {
                        GamePrefs appPrefs2 = settingsActivity.prefs;
                        if (appPrefs2 != null) {
                            appPrefs2.beginCustomPresetEdit().remove("fpsLimit").putBoolean("fpsCapFollowsScreen", true).apply();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                    } else {
                        GamePrefs appPrefs3 = settingsActivity.prefs;
                        if (appPrefs3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                        // Other positions index pipelineList shifted by one, so progress 3 stores
                        // pipelineList.get(2). A position past the list's end throws
                        // IndexOutOfBoundsException.
                        appPrefs3.setFpsLimit(((Number) settingsActivity.pipelineList.get(i - 1)).intValue());
                    }
                    settingsActivity.updateRadioGroup();
                }
                break;
            case 2:
                // Progress 0 stores a render scale of 1.
                int scale = i + 1;
                Object[] objArr2 = {Integer.valueOf(scale)};
                textView.setText(settingsActivity.getString(2131689997, objArr2));
                if (z) {
                    GamePrefs appPrefs4 = settingsActivity.prefs;
                    if (appPrefs4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    appPrefs4.setRenderScale(scale);
                    settingsActivity.updateRadioGroup();
                }
                break;
            case 3:
                Object[] objArr3 = new Object[1];
                int fov = i + 65;
                objArr3[0] = fov;

                textView.setText(settingsActivity.getString(2131689777, objArr3));
                if (z) {
                    GamePrefs appPrefs5 = settingsActivity.prefs;
                    if (appPrefs5 != null) {
                        // Stores progress + 65 clamped to 60..110: progress 50 gives 115 and
                        // stores 110.
                        appPrefs5.getPrefs().edit().putInt("fov", RangesKt.coerceIn(fov, 60, 110)).apply();
                        break;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                }
                break;
            case 4:
                int i3 = SettingsActivity.DEFAULT_INDEX;
                textView.setText(settingsActivity.formatAmount(i));
                if (z) {
                    GamePrefs appPrefs6 = settingsActivity.prefs;
                    if (appPrefs6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // The budget in MB is progress * 128, so progress 4 stores 512 and progress 0
                    // stores 0.
                    appPrefs6.getPrefs().edit().putInt("textureBudgetMB", i != 0 ? i * 128 : 0).apply();
                }
                break;
            case 5:
                int i4 = SettingsActivity.DEFAULT_INDEX;
                // Progress 0 uses its own string with no number; any other position shows progress
                // * 10.
                String string = i == 0 ? settingsActivity.getString(2131690124) : settingsActivity.getString(2131690122, Integer.valueOf(i * 10));
                // Throws NullPointerException if getString gave null.
                Intrinsics.checkNotNull(string);
                textView.setText(string);
                if (z) {
                    GamePrefs appPrefs7 = settingsActivity.prefs;
                    if (appPrefs7 != null) {
                        // Progress 7 stores 70; values above 100 are clamped to 100.
                        appPrefs7.getPrefs().edit().putInt("sharpening", RangesKt.coerceIn(i * 10, 0, 100)).apply();
                        break;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                }
                break;
            default:
                int i5 = SettingsActivity.DEFAULT_INDEX;
                textView.setText(settingsActivity.formatCount(i));
                if (z) {
                    GamePrefs appPrefs8 = settingsActivity.prefs;
                    if (appPrefs8 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // The bot count is the raw progress value.
                    appPrefs8.setBotCount(i);
                }
                break;
        }
    }
}
