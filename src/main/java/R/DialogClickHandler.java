/*
 * Dialog button listener where kind, fixed at construction, decides how target is cast and what a
 * click does. It can finish a BuildActivity, delete a File, open the all-files access settings,
 * send an EditText's trimmed text to the native console, or invoke a Function0. The which argument
 * is never read, so every button does the same.
 */
package R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.mw2.recomp.BuildActivity;
import com.mw2.recomp.FileBrowserActivity;
import com.mw2.recomp.NativeBridge;

import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import java.io.File;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickHandler(int kind, Object target) { this.kind = kind; this.target = target; }

    @Override public final void onClick(DialogInterface d, int which) {
        switch (kind) {
            case 0:
                ((BuildActivity) target).finish();
                break;
            case 1:
                ((File) target).delete();
                break;
            case 2: {
                // Kind 2 needs target to be a FileBrowserActivity, otherwise the cast throws
                // ClassCastException.
                Context context = (FileBrowserActivity) target;
                // App-specific all-files access screen first, the general one as fallback.
                try {
                    context.startActivity(new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION",
                            Uri.parse("package:" + context.getPackageName())));
                } catch (Throwable e) {
                    // If neither settings screen can be started, both errors are swallowed and the
                    // click does nothing.
                    try {
                        context.startActivity(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"));
                    } catch (Throwable ignored) {}
                }
                break;
            }
            case 3:
                // Leading and trailing whitespace is removed, so "  give x  " is sent as "give x"
                // and blank input sends nothing.
                String cmd = StringsKt.trim(((EditText) target).getText().toString()).toString();
                if (cmd.length() > 0) NativeBridge.INSTANCE.nativeRunConsoleCommand(cmd);
                break;
            // Any kind outside 0 to 3 treats target as a Function0.
            default:
                ((Function0) target).invoke();
                break;
        }
    }
}
