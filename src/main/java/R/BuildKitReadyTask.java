/*
 * Carries the result of a background readiness check back to the build screen, where run stores it
 * in the activity's canBuild field.
 */
package R;

import com.mw2.recomp.BuildActivity;

/**
 * Posted to the build screen once its background check is done: whether everything for a build is
 * in place, the executables' digests checked (ContentManager.isReady).
 */
public final class BuildKitReadyTask implements Runnable {
    public final BuildActivity activity;
    public final boolean ready;

    public BuildKitReadyTask(BuildActivity activity, boolean ready) {
        this.activity = activity;
        this.ready = ready;
    }

    @Override
    public final void run() {
        // A finishing activity is left alone, so a late result does not update a screen that is
        // already closing.
        if (!activity.isFinishing()) {
            activity.canBuild = ready;
        }
    }
}
