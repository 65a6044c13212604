/*
 * Finishes the UI side of several background jobs. kind chooses the branch, and the three Object
 * fields take a different role in each. Kinds 0 to 2 end build, TU6 patch and copy runs on
 * BuildActivity or InstallActivity. Kind 3 runs a job and queues a kind 4 report on the
 * SettingsActivity UI thread. Any other kind starts loading EmojiCompat font metadata. A null
 * error text means success throughout.
 */
package R;

import android.content.Context;

import com.mw2.recomp.BuildActivity;
import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.SettingsActivity;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Generic task :3
 */
public final class UiUpdateTask implements Runnable {
    public final int kind;
    public final Object activity;
    public final Object dataObj;
    public final Object text;

    /**
     * The argument order is activity, text, dataObj, kind, unlike the field order. BackgroundTask
     * passes its error as text and the image name or target file as dataObj.
     */
    public UiUpdateTask(Object activity, Object text, Object dataObj, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
        this.dataObj = dataObj;
    }

    /**
     * Builds the kind 4 report: the progress dialog goes in activity, the settings screen in
     * dataObj, and the error (null on success) in text.
     */
    public UiUpdateTask(f.h_2 dialog, SettingsActivity settings, String error) {
        this.kind = 4;
        this.activity = dialog;
        this.dataObj = settings;
        this.text = error;
    }

    @Override
    public final void run() {
        switch (kind) {
            /** on build finished (handler) */
            case 0: {
                BuildActivity outer = (BuildActivity) activity;
                String errorText = (String) text;
                String imageName = (String) dataObj;
                outer.building = false;
                // Only a successful build asks for a refresh, and the chosen image is saved only
                // for a successful build with a known name.
                outer.needsRefresh = errorText == null;
                if (errorText == null && imageName != null) {
                    outer.prefs.getPrefs().edit().putString("chosenImage", imageName).apply();
                }

                // No dialog is built for an activity that is already finishing, because showing a
                // window there can fail.
                if (errorText != null && !outer.isFinishing()) {
                    f.g dlg = new f.g(outer);
                    ((f.c) dlg.b).f = errorText;
                    dlg.e(2131689612, null);
                    dlg.g();
                }

                return;
            }

            // TU6 patch finished
            case 1: {
                InstallActivity outealr = (InstallActivity) activity;
                String errorText1 = (String) text;
                File target = (File) dataObj;
                outealr.patching = false;
                outealr.progress.setIndeterminate(false);
                outealr.setBusy(false);
                // On success the install screen continues through onPatched. On failure the same
                // formatted message goes both to the progress line and to an error dialog.
                if (errorText1 == null) {
                    outealr.onPatched(target);
                } else {
                    outealr.progressText.setText(outealr.getString(2131689671, errorText1));
                    f.g errorDialog = new f.g(outealr);
                    errorDialog.f(2131689672);
                    String message = outealr.getString(2131689671, errorText1);
                    ((f.c) errorDialog.b).f = message;
                    errorDialog.e(2131689612, null);
                    errorDialog.g();
                }

                return;
            }

            // copy finished
            case 2: {
                InstallActivity outer2 = (InstallActivity) activity;
                e0.l_2 result = (e0.l_2) text;
                File localDir = (File) dataObj;
                outer2.copying = false;
                outer2.progress.setIndeterminate(false);
                outer2.setBusy(false);
                // Field b of the copy result holds the error text. When it is null, the local
                // directory's absolute path is passed to useImage.
                Object error2 = result.b;
                if (error2 == null) {
                    outer2.progressText.setText("");
                    outer2.useImage(localDir.getAbsolutePath());
                } else {
                    outer2.progressText.setText((CharSequence) error2);
                }

                return;
            }

            // run the job, then report the result on the UI thread
            case 3: {
                d0.a_2 job = (d0.a_2) activity;
                String error3 = null;

                try {
                    job.a();
                } catch (Exception e) {
                    String message = e.getMessage();
                    error3 = message == null ? e.toString() : message;
                }

                f.h_2 dlg2 = (f.h_2) dataObj;
                // Unlike the kind 4 constructor, this kind keeps the dialog in dataObj and the
                // SettingsActivity in text. The follow-up task puts them back in the order that
                // constructor expects.
                SettingsActivity settings = (SettingsActivity) text;
                settings.runOnUiThread(new UiUpdateTask(dlg2, settings, error3));
                return;
            }

            // close the progress dialog and show the result
            case 4: {
                ((f.h_2) activity).dismiss();
                SettingsActivity outer4 = (SettingsActivity) dataObj;
                f.g builder = new f.g(outer4);
                builder.f(2131689542);
                String error4 = (String) text;
                f.c params = (f.c) builder.b;

                if (error4 != null) {
                    params.f = outer4.getString(2131689545, error4);
                    builder.e(2131689612, null);
                } else {
                    // On success the message shows the version tags for campaign and multiplayer,
                    // and the dialog adds a second button handled by DialogClickListener kind 2.
                    params.f = outer4.getString(2131689544, XexExporter.versionTag(GameMode.CAMPAIGN), XexExporter.versionTag(GameMode.MULTIPLAYER));
                    builder.c(2131689612, null);
                    builder.e(2131689546, new DialogClickListener(outer4, 2));
                }

                builder.g();
                return;
            }

            // load the EmojiCompat font metadata on the given executor
            default: {
                B.d_2 proxy = (B.d_2) activity;
                A.b_2 listener = (A.b_2) text;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) dataObj;

                try {
                    androidx.emoji2.text.q_2 config = A.b_2.m((Context) proxy.b);
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }

                    androidx.emoji2.text.p_2 state = (androidx.emoji2.text.p_2) config.a;
                    // The executor is set while holding the lock on state.d, before the load is
                    // started on the next step.
                    synchronized (state.d) {
                        state.f = executor;
                    }

                    config.a.l(new androidx.emoji2.text.k_2(listener, executor));
                } catch (Throwable error5) {
                    listener.A(error5);
                    executor.shutdown();
                }
                return;
            }
        }
    }
}
