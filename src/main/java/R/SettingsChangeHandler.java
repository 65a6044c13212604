/*
 * Applies one settings change from a GameActivity control, with kind choosing which setting.
 * Depending on the kind, the new value is written to GamePrefs, sent to the running game through
 * NativeBridge, or applied through the activity. Integer arguments are option indices, and the
 * on/off kinds treat 1 as on and any other value as off. Kind 3 instead takes an OverlayControl
 * and passes it to the activity's binding editor, and does nothing when no editor is set.
 */
package R;

import android.view.View;
import android.view.Window;

import app.launcher.AppUtils;
import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;
import core.FileScanner;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

public final class SettingsChangeHandler implements Function1 {
    public final int kind;
    public final GameActivity activity;

    public SettingsChangeHandler(GameActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Used only by kind 2, where it is set to 1 only for an index of 1.
        int enabled = 0;
        GameActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                int value = (Integer) obj;
                GamePrefs prefs = activity.prefs;
                prefs.setBotCount(value);
                // The pref is saved first, then the same count is sent to the game as a "bots"
                // console command.
                NativeBridge.INSTANCE.nativeRunConsoleCommand("bots " + value);
                return Unit.INSTANCE;
            }
            case 1: {
                int value = (Integer) obj;
                activity.setVsyncEnabled(value == 1);
                return Unit.INSTANCE;
            }
            case 2: {
                int value = (Integer) obj;
                if (value == 1) {
                    enabled = 1;
                }
                GamePrefs prefs = activity.prefs;
                AppUtils.putBoolean(prefs, "gamepad", enabled != 0);
                NativeBridge.INSTANCE.nativePadEnabled(enabled != 0);
                return Unit.INSTANCE;
            }
            case 3: {
                OverlayControl bindingValue = (OverlayControl) obj;
                BindingEditor bindingEditor = activity.binding;
                if (bindingEditor != null) {
                    bindingEditor.bind(bindingValue);
                }
                return Unit.INSTANCE;
            }
            case 4: {
                int value = (Integer) obj;
                GamePrefs prefs = activity.prefs;
                AppUtils.putBoolean(prefs, "multisampling", value == 1);
                return Unit.INSTANCE;
            }
            case 5: {
                int value = (Integer) obj;
                // The index selects an entry of fpsLimitOptions; an index outside the list makes
                // get throw before anything is saved.
                int fpsLimit = ((Number) GamePrefs.fpsLimitOptions.get(value)).intValue();
                GamePrefs prefs = activity.prefs;
                prefs.setFpsLimit(fpsLimit);
                NativeBridge.INSTANCE.nativeApplyOption("MW2_FPS_LIMIT", String.valueOf(fpsLimit));
                Window window = activity.getWindow();
                // The order is: save the limit, pass it to the native side as MW2_FPS_LIMIT, apply
                // it to the window's display, then let the activity update its own FPS option.
                FileScanner.applyDisplay(window, activity.currentDisplay(), fpsLimit);
                activity.applyFpsOption();
                return Unit.INSTANCE;
            }
            case 6: {
                int value = (Integer) obj;
                GamePrefs prefs = activity.prefs;
                // The stored index is clamped to 0 through 2, but the native value below is
                // derived from the raw index.
                prefs.getPrefs().edit().putInt("sunShadows", RangesKt.coerceIn(value, 0, 2)).apply();
                NativeBridge.INSTANCE.nativeApplyOption("MW2_SHADOWS",
                        value != 1 ? value != 2 ? "" : "0" : "1");
                return Unit.INSTANCE;
            }
            case 7: {
                int value = (Integer) obj;
                GamePrefs prefs = activity.prefs;
                int[] biases = GamePrefs.detailBiasValues;
                int bias = biases[value];
                // The stored bias is the detailBiasValues entry at the given index. The native
                // MW2_LOD_BIAS value is then read back through getDetailBias rather than taken
                // from the local variable.
                prefs.getPrefs().edit().putInt("detailBias", ArraysKt.contains(biases, bias) ? bias : 1).apply();
                NativeBridge bridge = NativeBridge.INSTANCE;
                GamePrefs currentPrefs = activity.prefs;
                bridge.nativeApplyOption("MW2_LOD_BIAS", String.valueOf(currentPrefs.getDetailBias()));
                return Unit.INSTANCE;
            }
            case 8: {
                int value = (Integer) obj;
                boolean show = value == 1;
                GamePrefs prefs = activity.prefs;
                AppUtils.putBoolean(prefs, "showStats", show);
                View view = activity.hudContainer;
                // Android's View constants are used here: 0 is VISIBLE and 8 is GONE, so hiding
                // the stats removes their layout space.
                view.setVisibility(show ? 0 : 8);
                return Unit.INSTANCE;
            }
            case 9: {
                int value = (Integer) obj;
                GamePrefs prefs = activity.prefs;
                prefs.getPrefs().edit().putBoolean("fillScreen", value == 1).apply();
                activity.applySurfaceSize();
                return Unit.INSTANCE;
            }
            // Covers kind 10 and any unlisted kind; the index is shifted up by one before going to
            // RangesKt.coerceIn with bounds 1 and 3.
            default: {
                // Worked example: index 0 stores 1, index 2 stores 3, and index 5 is clamped to 3.
                int value = (Integer) obj;
                GamePrefs prefs = activity.prefs;
                prefs.getPrefs().edit().putInt("renderScale", RangesKt.coerceIn(value + 1, 1, 3)).apply();
                return Unit.INSTANCE;
            }
        }
    }
}
