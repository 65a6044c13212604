/*
 * Holds the activity, the host layout, the settings and the dismiss callback as final public
 * fields, each set once in the constructor. It has no behaviour of its own and runs nothing on
 * dismissal.
 */
package R;

import android.widget.FrameLayout;

import com.mw2.recomp.GameActivity;

import kotlin.jvm.functions.Function0;

/**
 * Built lazily by MenuAction 20 over the game's root layout, with the game's settings and
 * MenuAction 16 (re-apply immersive mode) to run when it closes. It only holds these, and nothing
 * in the app reads them.
 */
public final class TouchOverlayMenu {
    public final GameActivity activity;
    public final FrameLayout host;
    public final GamePrefs settings;
    public final Function0 onDismiss;

    public TouchOverlayMenu(GameActivity activity, FrameLayout host, GamePrefs settings, Function0 onDismiss) {
        this.activity = activity;
        this.host = host;
        this.settings = settings;
        this.onDismiss = onDismiss;
    }
}
