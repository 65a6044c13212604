package R;

import android.widget.EditText;

/** The name HudButtonListener gives OnClickDispatcher type 0: a console preset puts its command into the edit box. */
public final class PresetClickListener extends OnClickDispatcher {
    public PresetClickListener(EditText input, int type, String command) {
        super(input, type, command);
    }
}
