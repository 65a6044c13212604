package R;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.MainActivity;

import e0.f_2;
import e0.k_2;
import e0.l_2;
import f.c_2;
import f.g;
import f.i_2;
import m0.r_2;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

/**
 * Runnable holding one of two continuations, chosen by mode. The fields change meaning with the
 * constructor, and run() reads each back from the slot its constructor used.
 */
public final class StartupTask implements Runnable {
    public final int mode;
    public final i_2 context;
    public final Serializable data;
    public final l_2 state;
    public final Serializable extra;

    public StartupTask(InstallActivity activity, k_2 task, l_2 result, File originalDir) {
        this.mode = 0;
        this.context = activity;
        this.data = task;
        this.state = result;
        this.extra = originalDir;
    }

    /**
     * The order of the parameters differs from the fields: pack goes into state, hack into data
     * and cheat into extra. The mode 1 branch of run() reads them back from those same fields.
     */
    public StartupTask(MainActivity activity, l_2 pack, l_2 hack, l_2 cheat) {
        this.mode = 1;
        this.context = activity;
        this.state = pack;
        this.data = hack;
        this.extra = cheat;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                InstallActivity activity = (InstallActivity) this.context;
                k_2 task = (k_2) this.data;
                l_2 result = this.state;
                File originalDir = (File) this.extra;
                int i = InstallActivity.UNSET_CODE;
                // Everything up to setBusy(false) runs before any branch, so every exit leaves the
                // install screen idle with the progress ticker stopped.
                activity.pendingBytes = task.a;
                // A null result.b means there was no error. A non-null string is shown both in the
                // progress text and in an error dialog.
                String str2 = (String) result.b;
                activity.installing = false;
                activity.mainHandler.removeCallbacks(activity.progressTicker);
                activity.setBusy(false);
                if (str2 == null) {
                    String packageName = activity.getPackageName();
                    f_2.d(packageName, "getPackageName(...)");
                    // Taken only when the package-name check passes and no game is installed at
                    // originalDir. Everything else goes to the target checks below.
                    if (r_2.O(packageName, ".tu6", false) && !InstallActivity.isGameInstalled(originalDir)) {
                        // Patch from a stored package when one is present, otherwise ask for it.
                        activity.pendingFile = originalDir;
                        File externalFilesDir = activity.getExternalFilesDir(null);
                        // Uses the external files dir, falling back to internal storage when
                        // getExternalFilesDir returns null.
                        File file = new File(externalFilesDir == null ? activity.getFilesDir() : externalFilesDir, "tu6.pkg");
                        // A stored file of 100000 bytes or fewer is treated as absent, so the user
                        // is prompted instead.
                        if (file.exists() && file.length() > 100000) {
                            activity.applyPatch(file, originalDir);
                            return;
                        }
                        TextView textView = activity.progressText;
                        if (textView != null) {
                            textView.setText(activity.getString(2131689842, activity.getString(2131690183)));
                            return;
                        } else {
                            f_2.g("progressText");
                            throw null;
                        }
                    } else {
                        BuildFlavor.Companion.getClass();
                        Integer num = null;
                        // Without checkInstallTarget, any directory goes straight to
                        // onInstallDirChosen. With it, a directory with no game installed, or one
                        // matching the resolved driver path, gets a rejection message.
                        if (BuildFlavor.checkInstallTarget) {
                            if (!InstallActivity.isGameInstalled(originalDir)) {
                                num = Integer.valueOf(2131689514);
                            } else {
                                String absolutePath = originalDir.getAbsolutePath();
                                f_2.d(absolutePath, "getAbsolutePath(...)");
                                AppPrefs appPrefs = activity.prefs;
                                if (appPrefs == null) {
                                    f_2.g("prefs");
                                    throw null;
                                }
                                if (DriverCatalog.pathsMatch(absolutePath, appPrefs.getResolvedDriverPath())) {
                                    num = Integer.valueOf(2131689515);
                                }
                            }
                        }
                        // A rejected target clears the paths and blocks starting the install.
                        if (num != null) {
                            TextView textView2 = activity.progressText;
                            if (textView2 != null) {
                                textView2.setText(activity.getString(num.intValue()));
                                activity.sourcePath = "";
                                activity.installDirPath = "";
                                TextView textView3 = activity.sourceText;
                                if (textView3 == null) {
                                    f_2.g("sourceText");
                                    throw null;
                                }
                                textView3.setText(activity.getString(num.intValue()));
                                View view = activity.begin;
                                if (view != null) {
                                    view.setEnabled(false);
                                    return;
                                } else {
                                    f_2.g("begin");
                                    throw null;
                                }
                            }
                            f_2.g("progressText");
                            throw null;
                        }
                        activity.onInstallDirChosen(originalDir);
                        return;
                    }
                }
                TextView textView4 = activity.progressText;
                if (textView4 == null) {
                    f_2.g("progressText");
                    throw null;
                }
                textView4.setText(activity.getString(2131689842, str2));
                DialogBuilder dialogBuilder = new DialogBuilder(activity);
                dialogBuilder.setTitle(2131689843);
                ((c_2) dialogBuilder.params).f = activity.getString(2131689842, str2);
                dialogBuilder.setPositiveButton(2131689629, null);
                dialogBuilder.show();
                return;
            default:
                MainActivity activity2 = (MainActivity) this.context;
                l_2 pack = this.state;
                l_2 hack = (l_2) this.data;
                l_2 cheat = (l_2) this.extra;
                // Cleared before the finishing check, so the flag resets even when the activity is
                // going away.
                activity2.launchingDriver = false;
                if (activity2.isFinishing() || activity2.isDestroyed()) {
                    return;
                }
                AppPrefs appPrefs2 = activity2.prefs;
                if (appPrefs2 == null) {
                    f_2.g("prefs");
                    throw null;
                }
                // The stored driver notice is shown only once: it is removed from prefs as soon as
                // it has been read. A null value is treated as empty.
                String string = appPrefs2.getPrefs().getString("driverNotice", "");
                if (string == null) {
                    string = "";
                }
                StatusReport status = (StatusReport) hack.b;
                if (string.length() > 0) {
                    AppPrefs appPrefs3 = activity2.prefs;
                    if (appPrefs3 == null) {
                        f_2.g("prefs");
                        throw null;
                    }
                    appPrefs3.setDriverNotice("");
                }
                String str3 = (String) pack.b;
                String[] strArr = new String[3];
                // An empty stored notice becomes null, so it adds nothing to the combined text.
                if (string.length() == 0) {
                    string = null;
                }
                strArr[0] = string;
                strArr[1] = str3;
                strArr[2] = status != null ? status.notice : null;
                String g0 = T.j_2.g0(T.j_2.a0(T.i_2.Z(strArr)), "\n\n", null, null, null, 62);
                // When the combined text is empty, no notice dialog is shown.
                if (g0.length() <= 0) {
                    g0 = null;
                }
                if (g0 != null) {
                    activity2.refreshUi();
                    DialogBuilder dialogBuilder2 = new DialogBuilder(activity2);
                    dialogBuilder2.setTitle(2131689797);
                    ((c_2) dialogBuilder2.params).f = g0;
                    dialogBuilder2.setPositiveButton(2131689629, null);
                    dialogBuilder2.show();
                }
                UpdateInfo g02 = status != null ? status.update : null;
                if (g02 != null) {
                    // launchArgs holds the id of the last update announced, so the same id seen
                    // again shows no dialog.
                    String str5 = activity2.launchArgs;
                    String str6 = g02.id;
                    // Each update is announced only once.
                    if (!str6.equals(str5)) {
                        activity2.launchArgs = str6;
                        DialogBuilder dialogBuilder3 = new DialogBuilder(activity2);
                        dialogBuilder3.setTitle(2131689710);
                        ((c_2) dialogBuilder3.params).f = activity2.getString(2131689708, g02.name, String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(g02.sizeBytes / 1048576.0d)}, 1)));
                        dialogBuilder3.setNegativeButton(2131689709, null);
                        dialogBuilder3.setPositiveButton(2131689711, new DialogListener(activity2, 5));
                        dialogBuilder3.show();
                    }
                }
                DriverRescue n0 = (DriverRescue) cheat.b;
                if (n0 != null) {
                    Dialog dialog = activity2.pendingDialog;
                    // No rescue dialog is opened while pendingDialog is still showing, so rescue
                    // dialogs never stack.
                    if (dialog == null || !dialog.isShowing()) {
                        DialogBuilder dialogBuilder4 = new DialogBuilder(activity2);
                        dialogBuilder4.setTitle(2131689732);
                        ((c_2) dialogBuilder4.params).m = false;
                        dialogBuilder4.setNeutralButton(2131690214, null);
                        dialogBuilder4.setNegativeButton(2131689728, new DriverRescueClickListener(activity2, n0, 0));
                        String str7 = n0.name;
                        String str8 = n0.alternative;
                        String str9 = n0.detail;
                        // The positive button and the three-argument message are used only when an
                        // alternative exists. Otherwise the dialog offers just the neutral and
                        // negative buttons.
                        if (str8 != null) {
                            ((c_2) dialogBuilder4.params).f = activity2.getString(2131689729, str7, str9, str8);
                            dialogBuilder4.setPositiveButton(2131689733, new DriverRescueClickListener(activity2, n0, 1));
                        } else {
                            ((c_2) dialogBuilder4.params).f = activity2.getString(2131689731, str7, str9);
                        }
                        g dialog2 = dialogBuilder4.show();
                        // Stored so that the isShowing check above sees this dialog on the next
                        // run.
                        activity2.pendingDialog = dialog2;
                        dialog2.f_3.o.setOnClickListener(new MainMenuClickListener(activity2, 10));
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
