/*
 * Dialog dismiss listener bound to one GameActivity: on every dismissal it calls
 * applyImmersiveMode on that activity, whichever variant it was built with. It holds no other
 * state, so one instance can serve several dialogs of the same activity.
 */
package R;

import android.content.DialogInterface;

import com.mw2.recomp.GameActivity;

public final class GameDismissListener implements DialogInterface.OnDismissListener {
    public final int variant;
    public final GameActivity activity;

    public GameDismissListener(GameActivity gameActivity, int i) {
        this.variant = i;
        this.activity = gameActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        GameActivity gameActivity = this.activity;
        switch (this.variant) {
            case 0:
                int i = GameActivity.defaultFlags;
                gameActivity.applyImmersiveMode();
                break;
            case 1:
                int i2 = GameActivity.defaultFlags;
                gameActivity.applyImmersiveMode();
                break;
            default:
                int i3 = GameActivity.defaultFlags;
                gameActivity.applyImmersiveMode();
                break;
        }
    }
}
