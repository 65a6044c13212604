/*
 * Applies a slider choice to one setting of GameActivity. The callback receives an index into
 * values, reads the Number stored at that index, writes it to the activity's preferences and then
 * pushes it to the game. Kind 0 sets the resolution scale, kind 1 sharpening, kind 2 field of
 * view, and any other kind the texture budget in MB.
 */
package R;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;

import java.util.ArrayList;
import java.util.List;

/** Slider change callback */
public final class SliderChangeListener implements d0.l_2 {
    public final int kind;
    public final GameActivity activity;
    public final List values;

    public SliderChangeListener(GameActivity activity, List values, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.values = values;
    }

    @Override
    public final Object c(Object o) {
        // o must be an Integer that is a valid index for values, otherwise the cast or the get
        // call throws.
        int sel = (Integer) o;

        switch (this.kind) {
            case 0: {
                GameActivity activity = this.activity;
                GamePrefs prefs = activity.prefs;
                // List entries are percentages: an entry of 75 becomes 0.75. That value is passed
                // with bounds 0.35 and 1.0 to c0.a_2.j before it is stored.
                float value = ((Number) values.get(sel)).floatValue() / 100.0F;
                prefs.getPrefs().edit().putFloat("resolutionScale", c0.a_2.j(value, 0.35F, 1.0F)).apply();
                activity.applyVideoSettings();
                return S.e_2.c;
            }

            case 1: {
                GameActivity activity = this.activity;
                GamePrefs prefs = activity.prefs;
                int value = ((Number) values.get(sel)).intValue();
                // The stored preference is what c0.a_2.k returns for bounds 0 and 100. The native
                // option is given the list entry read again from values.
                prefs.getPrefs().edit().putInt("sharpening", c0.a_2.k(value, 0, 100)).apply();
                NativeBridge.INSTANCE.nativeApplyOption("MW2_SHARPEN",
                        String.valueOf(((Number) values.get(sel)).intValue()));
                activity.applyVideoSettings();
                return S.e_2.c;
            }

            // FOV, clamped to 60..110
            case 2: {
                GameActivity activity = this.activity;
                GamePrefs prefs = activity.prefs;
                int value = ((Number) values.get(sel)).intValue();
                prefs.getPrefs().edit().putInt("fov", c0.a_2.k(value, 60, 110)).apply();
                activity.applyFov();
                return S.e_2.c;
            }

            default: {
                GamePrefs prefs = this.activity.prefs;
                // This branch needs values to be an ArrayList, otherwise the cast throws. It
                // stores the entry with no bounds and calls no video refresh, only the native
                // option.
                ArrayList budgets = (ArrayList) values;
                int value = ((Number) budgets.get(sel)).intValue();
                prefs.getPrefs().edit().putInt("textureBudgetMB", value).apply();
                NativeBridge.INSTANCE.nativeApplyOption("MW2_TEXTURE_BUDGET_MB",
                        String.valueOf(((Number) budgets.get(sel)).intValue()));
                return S.e_2.c;
            }
        }
    }
}
