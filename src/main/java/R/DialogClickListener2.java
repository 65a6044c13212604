/*
 * Handles a button press in several dialogs, picking the action by the code given at construction.
 * Codes 0 and 1 only re-apply immersive mode, code 2 exits the game, code 3 accepts the current
 * graphics driver, and any other code resets the on-screen controls to their defaults and saves
 * them. The handler changes state on the shared GameActivity rather than keeping any state of its
 * own.
 */
package R;

import android.content.DialogInterface;
import android.view.View;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;

import kotlin.jvm.internal.Intrinsics;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 3 each have their own case, and every other value falls
     * to the layout reset.
     */
    public final int action;
    public final GameActivity activity;

    public DialogClickListener2(GameActivity gameActivity, int i) {
        this.action = i;
        this.activity = gameActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        GameActivity gameActivity = this.activity;
        switch (this.action) {
            case 0:
                gameActivity.applyImmersiveMode();
                return;
            case 1:
                gameActivity.applyImmersiveMode();
                return;
            case 2:
                gameActivity.exitGame();
                return;
            case 3:
                // Accepting the picture clears the pending switch, marks the driver verified,
                // tells the native side, stores a "good" verdict under the current driverId and
                // logs it.
                gameActivity.driverSwitchPending = false;
                gameActivity.driverVerified = true;
                NativeBridge.INSTANCE.nativePictureSettled();
                GamePrefs gamePrefs = gameActivity.prefs;
                if (gamePrefs == null) {
                    // prefs is set late on the activity; reaching this before it is set throws
                    // instead of going on with null.
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                gamePrefs.recordVerdict(gameActivity.driverId, "good");
                NativeBridge.INSTANCE.nativeLog(false, "driver: the player says the picture is fine [" + gameActivity.driverId + "]");
                gameActivity.applyImmersiveMode();
                return;
            default:
                OverlayView overlayView = gameActivity.overlay;
                if (overlayView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                ControlStore overlayLayout = overlayView.getLayout();
                // getClass() here only forces a null check on the layout.
                overlayLayout.getClass();
                ControlStore overlayLayout2 = ControlStore.createDefault();
                // The defaults are copied into the existing store in place, so the overlay keeps
                // the same ControlStore object and sees the new controls.
                overlayLayout.controls.clear();
                overlayLayout.controls.addAll(overlayLayout2.controls);
                OverlayView overlayView2 = gameActivity.overlay;
                if (overlayView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                // The old controls are gone from the list, so any selection is cleared before the
                // redraw.
                overlayView2.select(null);
                View view = gameActivity.overlay;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                view.invalidate();
                OverlayView overlay = gameActivity.overlay;
                if (overlay == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                // The reset layout is saved only after the view has been told to redraw.
                overlay.getLayout().save(gameActivity);
                return;
        }
    }
}
