/*
 * The fields are read according to type. Type 0 needs first to be an EditText and second a String.
 * Other types need a BindingEditor and a GameActivity, and work on the live layout of the
 * activity's OverlayView. That path swaps in the default control, selects it, redraws and saves,
 * in that order.
 */
package R;

import android.view.View;
import android.widget.EditText;

import com.mw2.recomp.GameActivity;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Click listener that branches on type. Type 0 puts a string into an EditText. Any other type
 * resets the editor's bound overlay control to its default from ControlStore.createDefault().
 */
public final class OnClickDispatcher implements View.OnClickListener {
    public final int type;
    public final Object first;
    public final Object second;

    public OnClickDispatcher(Object first, int type, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object first = this.first;
        Object second = this.second;
        switch (this.type) {
            case 0:
                EditText editText = (EditText) first;
                String text = (String) second;
                editText.setText(text);
                // The cursor goes to the end of the text, so "abc" places it at index 3.
                editText.setSelection(text.length());
                return;
            default:
                OverlayControl overlayControl = ((BindingEditor) first).binding;
                // With no bound control, the click does nothing.
                if (overlayControl != null) {
                    GameActivity gameActivity = (GameActivity) second;
                    OverlayView overlayView = gameActivity.overlay;
                    // Reading overlay before it has been set throws
                    // UninitializedPropertyAccessException.
                    if (overlayView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                    }
                    ControlStore layout = overlayView.getLayout();
                    layout.getClass();
                    String controlId = overlayControl.id;
                    // If the default layout has no such control, the layout is left unchanged, but
                    // the control is still selected, redrawn and saved below.
                    OverlayControl defaultControl = ControlStore.createDefault().findControl(controlId);
                    if (defaultControl != null) {
                        List controls = layout.controls;
                        Iterator iterator = controls.iterator();
                        // index ends as the position of the first control whose id equals
                        // controlId, or -1 if there is none. For ids [a, b, c] and controlId b it
                        // is 1. Only that first match is replaced.
                        int index = 0;
                        // Replace the control with the same id by its default version.
                        while (true) {
                            if (iterator.hasNext()) {
                                if (!((OverlayControl) iterator.next()).id.equals(controlId)) {
                                    index++;
                                    continue;
                                }
                            } else {
                                index = -1;
                            }
                            if (index >= 0) {
                                // set replaces the control in place, keeping the list's order and
                                // size.
                                controls.set(index, defaultControl);
                            }
                            break;
                        }
                    }
                    OverlayView overlayView2 = gameActivity.overlay;
                    if (overlayView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                    }
                    // The control is looked up again by id, so the selection points at the object
                    // now in the layout, which is the default when it was replaced, not the old
                    // binding.
                    overlayView2.select(overlayView2.getLayout().findControl(controlId));
                    View overlayView3 = gameActivity.overlay;
                    if (overlayView3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                    }
                    overlayView3.invalidate();
                    OverlayView overlayView4 = gameActivity.overlay;
                    if (overlayView4 != null) {
                        // The save comes last, after the list change, so the stored layout
                        // includes the reset.
                        overlayView4.getLayout().save(gameActivity);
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
