/*
 * Runs the native install of one game into a folder and hands the outcome to the InstallActivity's
 * handler. An error string of null means success. Only then is the game marked installed and, when
 * copying was asked for, the list of copied files fetched.
 */
package R;

import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.NativeBridge;

import java.io.File;

import callbacks.CopyCallback;
import runtime.ValueHolder;
import storage.CoroutineSignals;

// Runs the native install and posts the outcome back to the activity.
public final class InstallTask implements CopyCallback
{
    public final String gameId;
    public final File installDir;
    public final boolean copyFiles;
    public final InstallActivity activity;

    public InstallTask(String gameId, File installDir, boolean copyFiles, InstallActivity activity)
    {
        this.gameId = gameId;
        this.installDir = installDir;
        this.copyFiles = copyFiles;
        this.activity = activity;
    }

    @Override
    public final Object execute()
    {
        String gameId = this.gameId;
        File dir = this.installDir;
        boolean copyFiles = this.copyFiles;
        int requestCode = InstallActivity.requestCode;

        // Receives the list of copied files when the install copied them.
        ValueHolder copied = new ValueHolder();
        // Null means success; it is set from nativeInstall's result or from a thrown exception's
        // message.
        String err;
        try {
            NativeBridge jni = NativeBridge.INSTANCE;
            String absolutePath = dir.getAbsolutePath();
            err = jni.nativeInstall(gameId, absolutePath, copyFiles);
            if (err == null && copyFiles) {
                String absolutePath2 = dir.getAbsolutePath();
                // Reached only when the install succeeded and copying was asked for; otherwise
                // copied is left as constructed.
                copied.value = jni.nativeCopiedFiles(gameId, absolutePath2, false);
            }
        }
        catch (Throwable t) {
            String message = t.getMessage();
            // A throwable without a message still gives a non-null error, so a failure is never
            // reported as success.
            err = message != null ? message : "unexpected failure";
        }
        byte[] magic = XisoReader.MAGIC;
        // Only a successful install marks the game installed. InstallResult receives err.
        if (err == null) BuildState.markInstalled(gameId);
        final InstallActivity current = this.activity;
        // The result is posted rather than run here, so InstallResult runs on the handler's thread
        // with copied, err and the folder.
        current.handler.post(new InstallResult(current, copied, err, dir));
        return CoroutineSignals.SUSPENDED;
    }
}
