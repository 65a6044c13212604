/*
 * Runs one of three background jobs chosen by kind and hands the outcome to the screen that asked
 * for it. Kind 0 runs a build job, kind 1 writes a launch request naming a GameMode and opens
 * GameActivity, and any other kind applies the TU6 patch through NativeBridge. The three Object
 * fields change role per kind, so four-argument callers must order payload, subject and context
 * the way each branch casts them.
 */
package R;

import android.app.Activity;
import android.content.Intent;

import com.mw2.recomp.BuildActivity;
import com.mw2.recomp.GameActivity;
import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.NativeBridge;

import java.io.File;

/** Generic task :3 */
public final class BackgroundTask implements d0.a_2 {
    public final int kind;
    public final Object subject;
    public final Object context;
    public final Object payload;

    /**
     * This constructor is fixed to kind 1. It takes the mode to launch, the activity that writes
     * the file and starts the game, and a callback run after the start.
     */
    public BackgroundTask(GameMode subject, Activity context, d0.a_2 payload) {
        this.kind = 1;
        this.subject = subject;
        this.context = context;
        this.payload = payload;
    }

    public BackgroundTask(Object payload, Object subject, Object context, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.subject = subject;
        this.context = context;
    }

    @Override
    public final Object a() {
        switch (kind) {
            // run the build job, then report the result on the build screen
            case 0: {
                d0.a_2 job = (d0.a_2) payload;
                String error = null;

                try {
                    job.a();
                } catch (Exception e) {
                    String message = e.getMessage();
                    // UiUpdateTask reads a null error as success, so an exception without a
                    // message falls back to toString() to stay non-null.
                    error = message == null ? e.toString() : message;
                }

                BuildActivity buildActivity = (BuildActivity) subject;
                buildActivity.handler.post(new UiUpdateTask(buildActivity, error, (String) context, 0));
                return S.e_2.c;
            }

            // write launch request and start the game
            case 1: {
                GameMode mode = (GameMode) subject;
                Activity activity = (Activity) context;
                d0.a_2 callback = (d0.a_2) payload;
                File file = new File(activity.getFilesDir(), "run_request.txt.part");
                b0.m_2.e0(file, mode.name() + "\n\n");
                // The request is written under a .part name and renamed afterwards, so
                // run_request.txt is never seen half-written.
                file.renameTo(new File(activity.getFilesDir(), "run_request.txt"));
                Intent intent = new Intent(activity, GameActivity.class);
                activity.startActivity(intent);

                callback.a();
                return S.e_2.c;
            }

            // apply the TU6 patch through the native runtime
            default: {
                File source = (File) payload;
                File target = (File) subject;
                String error;

                try {
                    NativeBridge bridge = NativeBridge.INSTANCE;
                    // An unloaded runtime is reported as an error text instead of calling into the
                    // native method.
                    if (!bridge.isLoaded()) {
                        error = "The runtime is not loaded.";
                    } else {
                        error = bridge.nativeApplyTu6(source.getAbsolutePath(), target.getAbsolutePath());
                    }
                } catch (Throwable e) {
                    error = e.getMessage();
                    if (error == null) {
                        error = "unexpected failure";
                    }
                }

                InstallActivity installer = (InstallActivity) context;
                installer.handler.post(new UiUpdateTask(installer, error, target, 1));
                return S.e_2.c;
            }
        }
    }
}
