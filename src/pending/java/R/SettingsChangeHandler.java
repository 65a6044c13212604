package R;

import android.view.View;
import android.view.Window;

import app.launcher.AppUtils;
import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;

/**
 * One handler per settings control; kind picks the setting. obj is an Integer for every kind
 * except 3, which takes a BindingValue, and a wrong type throws ClassCastException.
 */
public final class SettingsChangeHandler implements d0.l_2 {
    public final int kind;
    public final GameActivity activity;

    public SettingsChangeHandler(GameActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override // d0.l_2
    public final Object c(Object obj) {
        int enabled = 0;
        GameActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                int value = (Integer) obj;
                GamePrefs prefs = activity.prefs;
                prefs.setBotCount(value);
                // The count is saved and also sent to the running game, so 4 becomes "bots 4".
                NativeBridge.INSTANCE.nativeRunConsoleCommand("bots " + value);
                return S.e_2.c;
            }
            case 1: {
                int value = (Integer) obj;
                int requestCode = GameActivity.REQUEST_CODE;
                activity.setVsyncEnabled(value == 1);
                return S.e_2.c;
            }
            case 2: {
                int value = (Integer) obj;
                int requestCode = GameActivity.REQUEST_CODE;
                // Any value other than 1 counts as off.
                if (value == 1) {
                    enabled = 1;
                }
                GamePrefs prefs = activity.prefs;
                AppUtils.putBoolean(prefs, "gamepad", enabled != 0);
                activity.gamepadOverlay.setActive(enabled != 0);
                return S.e_2.c;
            }
            case 3: {
                BindingValue bindingValue = (BindingValue) obj;
                BindingEditor bindingEditor = activity.binding;
                // A binding value arriving while no binding editor is open is dropped.
                if (bindingEditor != null) {
                    bindingEditor.bind(bindingValue);
                }
                return S.e_2.c;
            }
            case 4: {
                int value = (Integer) obj;
                GamePrefs prefs = activity.prefs;
                AppUtils.putBoolean(prefs, "multisampling", value == 1);
                return S.e_2.c;
            }
            case 5: {
                int value = (Integer) obj;
                int requestCode = GameActivity.REQUEST_CODE;
                // value is an index into fpsChoices, not a rate; an index outside the list throws.
                int fpsLimit = ((Number) GamePrefs.fpsChoices.get(value)).intValue();
                GamePrefs prefs = activity.prefs;
                prefs.setFpsLimit(fpsLimit);
                // Order matters: the saved limit, the native option, the window frame rate, then
                // the activity's own update.
                NativeBridge.INSTANCE.nativeApplyOption("MW2_FPS_LIMIT", String.valueOf(fpsLimit));
                Window window = activity.getWindow();
                BuildState.applyFrameRate(window, activity.currentDisplay(), fpsLimit);
                activity.onFpsLimitChanged();
                return S.e_2.c;
            }
            case 6: {
                int value = (Integer) obj;
                GamePrefs prefs = activity.prefs;
                prefs.preferences().edit().putInt("sunShadows", c0.a_2.k(value, 0, 2)).apply();
                NativeBridge.INSTANCE.nativeApplyOption("MW2_SHADOWS",
                        value != 1 ? value != 2 ? "" : "0" : "1");
                return S.e_2.c;
            }
            case 7: {
                int value = (Integer) obj;
                GamePrefs prefs = activity.prefs;
                int[] biases = GamePrefs.detailBiases;
                int bias = biases[value];
                prefs.preferences().edit().putInt("detailBias", T.i_2.U(biases, bias) ? bias : 1).apply();
                NativeBridge bridge = NativeBridge.INSTANCE;
                GamePrefs currentPrefs = activity.prefs;
                // The native option is read back through getDetailBias() after saving rather than
                // taken from value.
                bridge.nativeApplyOption("MW2_LOD_BIAS", String.valueOf(currentPrefs.getDetailBias()));
                return S.e_2.c;
            }
            case 8: {
                int value = (Integer) obj;
                int requestCode = GameActivity.REQUEST_CODE;
                boolean show = value == 1;
                GamePrefs prefs = activity.prefs;
                AppUtils.putBoolean(prefs, "showStats", show);
                View view = activity.hudContainer;
                // 0 is View.VISIBLE and 8 is View.GONE, so hidden stats take no layout space.
                view.setVisibility(show ? 0 : 8);
                return S.e_2.c;
            }
            case 9: {
                int value = (Integer) obj;
                GamePrefs prefs = activity.prefs;
                prefs.preferences().edit().putBoolean("fillScreen", value == 1).apply();
                activity.applyFillScreen();
                return S.e_2.c;
            }
            // Covers kind 10 and any unlisted kind; the index is shifted up by one before going to
            // c0.a_2.k with bounds 1 and 3.
            default: {
                int value = (Integer) obj;
                GamePrefs prefs = activity.prefs;
                prefs.preferences().edit().putInt("renderScale", c0.a_2.k(value + 1, 1, 3)).apply();
                return S.e_2.c;
            }
        }
    }
}
