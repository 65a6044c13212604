/*
 * Binds a dialog button to a GameActivity, a failure reason and a kind. On a press, kind 1 passes
 * the reason on to switchDriver, and every other kind does nothing.
 */
package app.core;

import android.content.DialogInterface;

import com.mw2.recomp.GameActivity;

/** A button of the game screen's driver dialog. Kind 1 switches to the suggested driver. */
public final class DialogAction implements DialogInterface.OnClickListener {
    public final GameActivity game;
    /** Why the run's driver failed, for its verdict and the log. */
    public final String reason;
    public final int kind;

    public DialogAction(GameActivity game, String reason, int kind) {
        this.game = game;
        this.reason = reason;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            game.switchDriver(reason);
        }
    }
}
