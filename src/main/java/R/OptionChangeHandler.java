/*
 * Applies a choice from an option picker. invoke gets the chosen position as an Integer and reads
 * the Number at that position in values. It converts and clamps that number and stores it in the
 * activity's GamePrefs with an asynchronous apply. Cases other than 3 then call the activity
 * method that puts the value into effect. Ids 4 and 6 instead hand a ResolutionPresetTask to
 * refreshMenu. Every path returns Unit.
 */
package R;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * Applies the value picked from an option list; {@code id} selects which option is changed.
 */
public class OptionChangeHandler implements Function1 {

    public final int id;

    public final GameActivity activity;

    public final List values;

    public OptionChangeHandler(GameActivity gameActivity, List list, int id) {
        this.id = id;
        this.activity = gameActivity;
        this.values = list;
    }

    @Override
    public final Object invoke(Object obj) {
        // An index outside values makes list.get throw before anything is stored.
        int index = (Integer) obj;
        List list = this.values;
        GameActivity gameActivity = this.activity;
        switch (this.id) {
            case 0:
                GamePrefs gamePrefs = gameActivity.prefs;
                if (gamePrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // The list value is divided by 4 and clamped to 0.25..4: 8 gives 2.0, 20 gives 5.0
                // which is capped at 4.0, and 0 is raised to 0.25.
                gamePrefs.getPrefs().edit().putFloat("gyroSensitivity", RangesKt.coerceIn(((Number) list.get(index)).floatValue() / 4.0f, 0.25f, 4.0f)).apply();
                gameActivity.applyLookSettings();
                break;
            case 1:
                GamePrefs gamePrefs2 = gameActivity.prefs;
                if (gamePrefs2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Percent values become factors clamped to 0.25..2: 150 gives 1.5, and 10 gives
                // 0.1, which is raised to 0.25.
                gamePrefs2.getPrefs().edit().putFloat("touchLookVertical", RangesKt.coerceIn(((Number) list.get(index)).floatValue() / 100.0f, 0.25f, 2.0f)).apply();
                gameActivity.applyLookSettings();
                break;
            case 2:
                GamePrefs gamePrefs3 = gameActivity.prefs;
                if (gamePrefs3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Uses the same percent-to-factor rule as vertical look, under its own key.
                gamePrefs3.getPrefs().edit().putFloat("touchLookAiming", RangesKt.coerceIn(((Number) list.get(index)).floatValue() / 100.0f, 0.25f, 2.0f)).apply();
                gameActivity.applyLookSettings();
                break;
            case 3:
                GamePrefs gamePrefs4 = gameActivity.prefs;
                if (gamePrefs4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Stored as an int clamped to 0..500. Unlike the look cases, no activity method
                // follows.
                gamePrefs4.getPrefs().edit().putInt("aimWhenFiringDelay", RangesKt.coerceIn(((Number) list.get(index)).intValue(), 0, 500)).apply();
                break;
            case 4:
                int flags = GameActivity.defaultFlags;
                // Nothing is stored here; the change goes into a ResolutionPresetTask built from
                // (activity, list, index) and is run through refreshMenu.
                gameActivity.refreshMenu(new ResolutionPresetTask(gameActivity, list, index));
                break;
            case 5:
                GamePrefs gamePrefs5 = gameActivity.prefs;
                if (gamePrefs5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Stored clamped to 0..100. The list value is also sent to the native side as a
                // decimal string under MW2_SHARPEN, and then the surface size is applied again.
                gamePrefs5.getPrefs().edit().putInt("sharpening", RangesKt.coerceIn(((Number) list.get(index)).intValue(), 0, 100)).apply();
                StringBuilder sb = new StringBuilder();
                sb.append(((Number) list.get(index)).intValue());
                NativeBridge.INSTANCE.nativeApplyOption("MW2_SHARPEN", sb.toString());
                gameActivity.applySurfaceSize();
                break;
            case 6:
                int flags2 = GameActivity.defaultFlags;
                // This constructor takes (index, activity, list), the other argument order from id
                // 4, which selects the other ResolutionPresetTask overload.
                gameActivity.refreshMenu(new ResolutionPresetTask(index, gameActivity, list));
                break;
            // Any other id sets the field of view, clamped to 60..110; for example, 120 is stored
            // as 110.
            default:
                GamePrefs gamePrefs6 = gameActivity.prefs;
                if (gamePrefs6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                gamePrefs6.getPrefs().edit().putInt("fov", RangesKt.coerceIn(((Number) list.get(index)).intValue(), 60, 110)).apply();
                gameActivity.applyFovOption();
                break;
        }
        return Unit.INSTANCE;
    }
}
