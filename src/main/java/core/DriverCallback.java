/*
 * Serves as what DriverCatalog.ensureDriver runs after settling the driver. It starts the game
 * with the variant the install screen resolves, with two empty string arguments, then finishes
 * that screen.
 */
package core;

import com.mw2.recomp.InstallActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs when DriverCatalog.ensureDriver has settled the GPU driver for the variant: kind 0 starts
 * the installed game and leaves the install screen.
 */
public final class DriverCallback implements Function0 {
    public final InstallActivity activity;
    public final int kind;

    public DriverCallback(InstallActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        InstallActivity activity = this.activity;
        // A screen already finishing does not start the game, but finish is called in either case.
        if (!activity.isFinishing()) {
            GameVariant.startGame(activity, activity.resolveGameVariant(), "", "");
        }
        activity.finish();
        return Unit.INSTANCE;
    }
}
