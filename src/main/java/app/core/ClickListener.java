/*
 * Acts on a tap only when the kind given at construction is 5, handing switchDriver a fixed
 * reason; every other kind leaves the tap without effect.
 */
package app.core;

import android.view.View;

import com.mw2.recomp.GameActivity;

/**
 * A button of the game screen. Kind 5 is the switch button of the driver dialog of the picture
 * check: it switches at once and leaves the dialog up while the game restarts; a second tap does
 * nothing.
 */
public final class ClickListener implements View.OnClickListener {
    public final GameActivity game;
    public final int kind;

    public ClickListener(GameActivity game, int kind) {
        this.game = game;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 5) {
            // Turned off before the switch starts, so this view cannot start a second one.
            view.setEnabled(false);
            game.switchDriver("its first frames were no picture");
        }
    }
}
