/*
 * Builds the controls-editing strip shown at the bottom of the game. Its constructor creates a
 * BindingEditor and installs it as the activity's binding, so the overlay sends picked controls to
 * this editor. It also sets the enabled switch from the touchControls preference. refresh passes
 * the current control on to the editor.
 */
package R;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.R;

/**
 * The strip at the bottom of the game while the touch controls are edited (MenuAction 5): it holds
 * the BindingEditor, which also becomes the activity's binding so that a control picked on the
 * overlay is shown in it. shown tells whether view is on the activity's root layout.
 */
public final class ControlsPanel {
    public final GameActivity activity;
    public final BindingEditor editor;
    public final View view;
    public boolean shown;

    public ControlsPanel(GameActivity activity) {
        this.activity = activity;
        editor = new BindingEditor(activity);
        // This assignment replaces any earlier binding on the activity, so only the newest panel's
        // editor receives picks from the overlay.
        activity.binding = editor;
        view = editor.root;
        // The enabled switch says whether the touch controls show while playing.
        ((SwitchCompat) view.findViewById(R.id.binding_enabled)).setChecked(
                activity.prefs.getPrefs().getBoolean("touchControls", true));
    }

    /** Shows control (an OverlayControl, or null for none) in the editor. */
    public final void refresh(Object control) {
        // A null control passes through the cast unchanged; any other type than OverlayControl
        // throws ClassCastException.
        editor.bind((OverlayControl) control);
    }
}
