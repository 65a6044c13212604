/*
 * Listens to a SeekBar tied to one BindingEditor and one GameActivity. Progress is divided by 100,
 * so with a max of 100 it maps to a fraction from 0 to 1. Only changes made by the user alter
 * editor.binding, so setting progress from code leaves the control untouched. Each change updates
 * one field and redraws the overlay. Saving waits for onStopTrackingTouch, whose two branches do
 * the same thing.
 */
package R;

import android.widget.SeekBar;

import com.mw2.recomp.GameActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * Type 0 edits the bound control's size and other types edit its opacity. Values apply live
 * while dragging, and the layout is saved when the touch ends.
 */
public final class OverlaySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int type;
    public final BindingEditor editor;
    public final GameActivity activity;

    public OverlaySeekBarListener(BindingEditor editor, GameActivity activity, int type) {
        this.type = type;
        this.editor = editor;
        this.activity = activity;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.type) {
            case 0:
                Intrinsics.checkNotNullParameter(seekBar, "bar");
                if (fromUser) {
                    OverlayControl overlayControl = this.editor.binding;
                    if (overlayControl != null) {
                        // Look controls use a wider size range than other controls.
                        BindingType look = BindingType.LOOK;
                        BindingType controlType = overlayControl.type;
                        float minSize;
                        if (controlType == look) {
                            minSize = 120.0f;
                        } else {
                            minSize = 36.0f;
                        }
                        // Progress maps linearly onto [minSize, maxSize]: 120 to 900 for look
                        // controls and 36 to 200 for others. For example, progress 50 gives 0.5 ×
                        // (200 − 36) + 36 = 118 for a normal control and 510 for a look control.
                        overlayControl.size = progress / 100.0f * ((controlType == look ? 900.0f : 200.0f) - minSize) + minSize;
                        OverlayView overlayView = this.activity.overlay;
                        if (overlayView != null) {
                            // This only redraws and does not save, so a drag writes the layout
                            // once, on release.
                            overlayView.invalidate();
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("overlay");
                            throw null;
                        }
                    }
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(seekBar, "bar");
                if (fromUser) {
                    OverlayControl overlayControl2 = this.editor.binding;
                    if (overlayControl2 != null) {
                        // Opacity never goes below 0.05. Progress 0 to 5 gives 0.05, and progress
                        // 80 gives 0.8.
                        overlayControl2.opacity = RangesKt.coerceIn(progress / 100.0f, 0.05f, 1.0f);
                        OverlayView overlayView2 = this.activity.overlay;
                        if (overlayView2 != null) {
                            overlayView2.invalidate();
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("overlay");
                            throw null;
                        }
                    }
                    return;
                }
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.type) {
            case 0:
                Intrinsics.checkNotNullParameter(seekBar, "bar");
                return;
            default:
                Intrinsics.checkNotNullParameter(seekBar, "bar");
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // The layout is saved on release even when no control is bound, because binding is not
        // checked here.
        switch (this.type) {
            case 0:
                Intrinsics.checkNotNullParameter(seekBar, "bar");
                GameActivity gameActivity = this.activity;
                OverlayView overlayView = gameActivity.overlay;
                if (overlayView != null) {
                    overlayView.getLayout().save(gameActivity);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
            default:
                Intrinsics.checkNotNullParameter(seekBar, "bar");
                GameActivity gameActivity2 = this.activity;
                OverlayView overlayView2 = gameActivity2.overlay;
                if (overlayView2 != null) {
                    overlayView2.getLayout().save(gameActivity2);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
        }
    }
}
