package R;

import android.content.Context;

/** What follows adding packages: the launch state, which depends on them, is read again. */
public final class PostInstall {
    private PostInstall() {
    }

    public static void run(Context context) {
        LaunchMode.initialize(context);
    }
}
