/*
 * Handles a dialog button on the install screen by action number. 0 retries, 1 closes the screen,
 * and 2 asks for the required permissions and continues with an InstallStep. 3 opens the build
 * screen in place of the install screen, and any other number cancels a running install.
 */
package R;

import android.content.DialogInterface;
import android.content.Intent;

import com.mw2.recomp.BuildActivity;
import com.mw2.recomp.GameActivity;
import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.NativeBridge;

import java.io.InputStream;

import permissions.Gate;

// Buttons of the install screen's dialogs; the action selects what they do.
public final class InstallDialogClick implements DialogInterface.OnClickListener
{
    public final int action;
    public final InstallActivity activity;

    public InstallDialogClick(InstallActivity activity, int action)
    {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        switch (this.action)
        {
            case 0:
            {
                int requestCode = InstallActivity.requestCode;
                this.activity.retry();
                return;
            }
            case 1:
            {
                int requestCode = InstallActivity.requestCode;
                this.activity.finish();
                return;
            }
            case 2:
            {
                int requestCode = InstallActivity.requestCode;
                int gameFlags = GameActivity.gameFlags;
                InstallActivity current = this.activity;
                // The InstallStep of kind 1 is handed to Gate together with the permission list.
                Gate.ask(current.requiredPermissions(), current, new InstallStep(current, 1));
                return;
            }
            case 3:
            {
                int requestCode = InstallActivity.requestCode;
                InstallActivity current = this.activity;
                current.startActivity(new Intent(current, BuildActivity.class));
                // Finishing after starting keeps the install screen out of the back stack.
                current.finish();
                return;
            }
            default:
                // The flag is cleared first and the input stream closed next, so work reading that
                // stream can stop; a failing close is ignored.
                this.activity.installing = false;

                try
                {
                    InputStream in = this.activity.inputStream;
                    if (in != null) in.close();
                }
                catch (Throwable ignored) {}

                NativeBridge jni = NativeBridge.INSTANCE;
                // The native cancel is skipped when the native library is not loaded.
                if (jni.isLoaded()) jni.nativeCancelInstall();
        }
    }
}
