/*
 * Handles a dialog click, with mode choosing the action. Mode 0 casts the callback to
 * FileBrowserActivity and opens the all-files access settings. Any other mode casts it to an
 * EditText and sends its text to NativeBridge as a console command. The callback passed in must
 * therefore match the mode, or the cast throws.
 */
package R;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;

import com.mw2.recomp.FileBrowserActivity;
import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;

public final class DialogActionListener2 implements DialogInterface.OnClickListener {
    public final int mode;
    public final KeyEvent.Callback view;

    public DialogActionListener2(KeyEvent.Callback callback, int i) {
        this.mode = i;
        this.view = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The clicked button index i is ignored, so only mode decides the action.
        switch (this.mode) {
            case 0:
                // Open the all-files access settings, falling back to the general screen
                KeyEvent.Callback callback = this.view;
                FileBrowserActivity fileBrowserActivity = (FileBrowserActivity) callback;
                int browserMarker = FileBrowserActivity.classInitMarker;
                try {
                    // Tries the per-app settings screen first, using a package: URI; if
                    // startActivity throws, it falls back to the general screen.
                    Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", Uri.parse("package:" + fileBrowserActivity.getPackageName()));
                    fileBrowserActivity.startActivity(intent);
                } catch (Throwable th) {
                    try {
                        // If this also fails, the error is ignored and the click has no effect.
                        fileBrowserActivity.startActivity(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"));
                    } catch (Throwable th2) {
                    }
                }
                return;
            default:
                // Run the trimmed text of the input field as a console command
                KeyEvent.Callback callback2 = this.view;
                int gameMarker = GameActivity.classInitMarker;
                String command = m0.i_2.l0(((EditText) callback2).getText().toString()).toString();
                // An empty command is skipped and the native side is not called.
                if (command.length() > 0) {
                    NativeBridge.INSTANCE.nativeRunConsoleCommand(command);
                    return;
                }
                return;
        }
    }
}
