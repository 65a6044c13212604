/*
 * Switch listener that writes the checked state into the BindingEditor's current control and then
 * stores the layout of the GameActivity's overlay. With no bound control, both branches return
 * without saving.
 */
package R;

import android.widget.CompoundButton;

import com.mw2.recomp.GameActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Type 0 sets visible and other types set toggle on the bound control. Both save the layout, but
 * only the visible switch redraws the overlay.
 */
public final class OverlayToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int type;
    public final BindingEditor editor;
    public final GameActivity activity;

    public OverlayToggleListener(BindingEditor editor, GameActivity activity, int type) {
        this.type = type;
        this.editor = editor;
        this.activity = activity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (this.type) {
            case 0:
                OverlayControl overlayControl = this.editor.binding;
                if (overlayControl != null) {
                    // The redraw comes before the save, so the change appears on screen before the
                    // layout is written.
                    overlayControl.visible = checked;
                    GameActivity gameActivity = this.activity;
                    OverlayView overlayView = gameActivity.overlay;
                    // If overlay is unset, this throws after visible has already changed, so the
                    // change is not saved.
                    if (overlayView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                    }
                    overlayView.invalidate();
                    OverlayView overlayView2 = gameActivity.overlay;
                    if (overlayView2 != null) {
                        overlayView2.getLayout().save(gameActivity);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                    }
                }
                return;
            default:
                OverlayControl overlayControl2 = this.editor.binding;
                if (overlayControl2 != null) {
                    // toggle is stored without a redraw, and the saved layout carries the new
                    // value.
                    overlayControl2.toggle = checked;
                    GameActivity gameActivity2 = this.activity;
                    OverlayView overlayView3 = gameActivity2.overlay;
                    if (overlayView3 != null) {
                        overlayView3.getLayout().save(gameActivity2);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                    }
                }
                return;
        }
    }
}
