/*
 * Deferred setting change for GameActivity, run through invoke, whose mode is fixed by the
 * constructor used. The (index, activity, list) form sets the FPS cap from a picker index and then
 * calls applyFpsOption. The (activity, list, index) form stores a resolution scale from a
 * percentage list and then calls applySurfaceSize. Both read the activity's prefs only at run time
 * and throw if they are not yet initialized.
 */
package R;

import com.mw2.recomp.GameActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import kotlin.ranges.RangesKt;

public final class ResolutionPresetTask implements Function0 {
    public final int variant;
    public final int index;
    public final GameActivity activity;
    public final List options;

    public ResolutionPresetTask(int i, GameActivity gameActivity, List list) {
        this.variant = 0;
        this.index = i;
        this.activity = gameActivity;
        this.options = list;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                int i = this.index;
                GameActivity gameActivity = this.activity;
                // Index 0 is the follow-screen choice; any other index is one past its option, so
                // index 2 uses options.get(1).
                if (i == 0) {
                    GamePrefs appPrefs = gameActivity.prefs;
                    if (appPrefs != null) {
                        // Removing fpsLimit and setting fpsCapFollowsScreen go through one editor,
                        // so both are applied together.
                        appPrefs.beginCustomPresetEdit().remove("fpsLimit").putBoolean("fpsCapFollowsScreen", true).apply();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                } else {
                    GamePrefs appPrefs2 = gameActivity.prefs;
                    if (appPrefs2 != null) {
                        appPrefs2.setFpsLimit(((Number) this.options.get(i - 1)).intValue());
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                }
                gameActivity.applyFpsOption();
                return Unit.INSTANCE;
            default:
                GameActivity gameActivity2 = this.activity;
                GamePrefs appPrefs3 = gameActivity2.prefs;
                if (appPrefs3 != null) {
                    // Options hold percentages, so an option of 75 gives 0.75. The value then
                    // passes through RangesKt.coerceIn with 0.35 and 1.0.
                    float scale = ((Number) this.options.get(this.index)).floatValue() / 100.0f;
                    appPrefs3.beginCustomPresetEdit().putFloat("resolutionScale", RangesKt.coerceIn(scale, 0.35f, 1.0f)).apply();
                    gameActivity2.applySurfaceSize();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
        }
    }

    public ResolutionPresetTask(GameActivity gameActivity, List list, int i) {
        this.variant = 1;
        this.activity = gameActivity;
        this.options = list;
        this.index = i;
    }
}
