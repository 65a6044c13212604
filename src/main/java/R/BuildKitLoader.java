/*
 * Runs one of two steps for BuildActivity, chosen by id. Id 0 returns the build kit from
 * GameBuilder.loadKit, or throws IllegalStateException when none comes back. Any other id asks
 * ContentManager whether content is ready and returns Unit.
 */
package R;

import com.mw2.recomp.BuildActivity;

public final class BuildKitLoader implements kotlin.jvm.functions.Function0 {

    public final int id;

    public final BuildActivity activity;

    public BuildKitLoader(BuildActivity buildActivity, int id) {
        this.id = id;
        this.activity = buildActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                int flags = BuildActivity.defaultFlags;
                RecompilerManifest kit = GameBuilder.loadKit(this.activity);
                if (kit != null) {
                    return kit;
                }
                throw new IllegalStateException("this app has no build kit");
            default:
                int flags2 = BuildActivity.defaultFlags;
                boolean ready = ContentManager.INSTANCE.isReady(this.activity);
                // The readiness result reaches the activity only through a task posted on its
                // handler.
                this.activity.handler.post(new BuildKitReadyTask(this.activity, ready));
                return kotlin.Unit.INSTANCE;
        }
    }
}
