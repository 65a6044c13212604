/*
 * Callback for a list selection: it receives an index into values. Kind 0 stores the touch-look
 * sensitivity and makes the activity reapply its look settings. Any other kind stores the texture
 * budget and passes it to NativeBridge as an option.
 */
package R;

import android.content.SharedPreferences;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;

import kotlin.ranges.RangesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import java.util.ArrayList;

public final class OptionListener implements Function1 {
    public final int kind;
    public final GameActivity activity;
    public final ArrayList values;

    public OptionListener(GameActivity gameActivity, ArrayList arrayList, int kind) {
        this.kind = kind;
        this.activity = gameActivity;
        this.values = arrayList;
    }

    @Override
    public final Object invoke(Object index) {
        // The index must be an Integer within the range of values, or the get below throws.
        int intValue = (Integer) index;
        switch (this.kind) {
            case 0: {
                final GameActivity gameActivity = this.activity;
                GamePrefs gamePrefs = gameActivity.prefs;
                if (gamePrefs == null) {
                    // Throws if the activity's prefs has not been set yet, so this callback must
                    // not fire before that.
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                final float degreesPerCm = ((Number) this.values.get(intValue)).intValue();
                SharedPreferences prefs = gamePrefs.getPrefs();
                // The stored value is clamped to 3–40, so a chosen 50 is saved as 40.
                prefs.edit().putFloat("touchLookDegreesPerCm", RangesKt.coerceIn(degreesPerCm, 3.0f, 40.0f)).apply();
                // Runs after the write is staged, so the activity's reapply can read the new
                // value.
                gameActivity.applyLookSettings();
                return Unit.INSTANCE;
            }
            default: {
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                final ArrayList arrayList = this.values;
                int megabytes = ((Number) arrayList.get(intValue)).intValue();
                gamePrefs.getPrefs().edit().putInt("textureBudgetMB", megabytes).apply();
                // The same megabyte count reaches the native side as text, for example 400 becomes
                // "400".
                NativeBridge.INSTANCE.nativeApplyOption("MW2_TEXTURE_BUDGET_MB", String.valueOf(((Number) arrayList.get(intValue)).intValue()));
                return Unit.INSTANCE;
            }
        }
    }
}
