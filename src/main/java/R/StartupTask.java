/*
 * Runs the completion step of one of two background jobs, chosen by mode. Mode 0 finishes an
 * import in InstallActivity. It records the byte count, stops the progress ticker and clears the
 * busy state, then either shows the error string held in the result ref or checks the chosen
 * install directory, which may lead to applying a stored tu6.pkg patch. Mode 1 finishes a driver
 * launch in MainActivity. It merges up to three notices into one dialog, announces an update whose
 * id differs from the last one announced, and shows a driver rescue dialog unless one is already
 * showing. The Ref holders are only read here.
 */
package R;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.MainActivity;
import com.mw2.recomp.R;

import core.GameVariant;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.collections.ArraysKt;
import androidx.appcompat.app.AlertDialog;
import kotlin.collections.CollectionsKt;
import androidx.appcompat.app.AppCompatActivity;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

public final class StartupTask implements Runnable {
    public final int mode;
    public final AppCompatActivity context;
    public final Serializable data;
    public final Ref.ObjectRef state;
    public final Serializable extra;

    /**
     * Mode 0 stores the byte-count ref in data, the error-message ref in state and the install
     * directory in extra. run casts them back by these positions, so a mismatch fails with
     * ClassCastException.
     */
    public StartupTask(InstallActivity activity, Ref.LongRef task, Ref.ObjectRef result, File originalDir) {
        this.mode = 0;
        this.context = activity;
        this.data = task;
        this.state = result;
        this.extra = originalDir;
    }

    /**
     * The order of the parameters differs from the fields: notice goes into state, status into
     * data and offer into extra. The mode 1 branch of run() reads them back from those same fields.
     */
    public StartupTask(MainActivity activity, Ref.ObjectRef notice, Ref.ObjectRef status, Ref.ObjectRef offer) {
        this.mode = 1;
        this.context = activity;
        this.state = notice;
        this.data = status;
        this.extra = offer;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                InstallActivity activity = (InstallActivity) this.context;
                Ref.LongRef task = (Ref.LongRef) this.data;
                Ref.ObjectRef result = this.state;
                File originalDir = (File) this.extra;
                int i = InstallActivity.UNSET_CODE;
                // importedBytes is copied before any of the branches below, so every outcome keeps
                // the count.
                activity.importedBytes = task.element;
                String str2 = (String) result.element;
                activity.installing = false;
                // removeCallbacks drops any pending post of progressTicker on mainHandler, so no
                // further tick runs after this result is handled.
                activity.mainHandler.removeCallbacks(activity.progressTicker);
                activity.setBusy(false);
                if (str2 == null) {
                    String packageName = activity.getPackageName();
                    Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
                    // Matching on ".tu6" is case-sensitive because ignoreCase is false, and the
                    // patch path is taken only when isGameInstalled reports no game in
                    // originalDir.
                    if (StringsKt.endsWith(packageName, ".tu6", false) && !InstallActivity.isGameInstalled(originalDir)) {
                        // Patch from a stored package when one is present, otherwise ask for it.
                        activity.pendingFile = originalDir;
                        File externalFilesDir = activity.getExternalFilesDir(null);
                        // When getExternalFilesDir returns null, for example because external
                        // storage is unavailable, the lookup falls back to the internal files
                        // directory.
                        File file = new File(externalFilesDir == null ? activity.getFilesDir() : externalFilesDir, "tu6.pkg");
                        // A file of 100000 bytes or less counts as absent. A file of exactly
                        // 100000 bytes therefore leads to the prompt below and not to applyPatch.
                        if (file.exists() && file.length() > 100000) {
                            activity.applyPatch(file, originalDir);
                            return;
                        }
                        TextView textView = activity.progressText;
                        if (textView != null) {
                            textView.setText(activity.getString(2131689842, activity.getString(2131690183)));
                            return;
                        } else {
                            // This is the Kotlin lateinit check: an unset progressText throws
                            // UninitializedPropertyAccessException, so the throw null after it is
                            // never reached.
                            Intrinsics.throwUninitializedPropertyAccessException("progressText");
                            throw null;
                        }
                    } else {
                        Integer num = null;
                        // When checkInstallTarget is off, num stays null and every directory goes
                        // straight to onInstallDirChosen.
                        if (GameVariant.checkInstallTarget) {
                            // There are two rejection reasons: isGameInstalled reports no game in
                            // the directory, or the directory matches the resolved driver path
                            // according to DriverCatalog.pathsMatch.
                            if (!InstallActivity.isGameInstalled(originalDir)) {
                                num = Integer.valueOf(2131689514);
                            } else {
                                String absolutePath = originalDir.getAbsolutePath();
                                Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                                GamePrefs appPrefs = activity.prefs;
                                if (appPrefs == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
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
                                // Both paths are cleared and begin is disabled, so the user has to
                                // choose again before an install can start.
                                activity.sourcePath = "";
                                activity.installDirPath = "";
                                TextView textView3 = activity.sourceText;
                                if (textView3 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("sourceText");
                                    throw null;
                                }
                                textView3.setText(activity.getString(num.intValue()));
                                View view = activity.begin;
                                if (view != null) {
                                    view.setEnabled(false);
                                    return;
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("begin");
                                    throw null;
                                }
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("progressText");
                            throw null;
                        }
                        // Only a directory that passed both checks, or any directory when
                        // checkInstallTarget is off, reaches this call.
                        activity.onInstallDirChosen(originalDir);
                        return;
                    }
                }
                TextView textView4 = activity.progressText;
                if (textView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressText");
                    throw null;
                }
                // The error message appears both in progressText and in a dialog. Its positive
                // button has a null listener, so pressing it only dismisses the dialog.
                textView4.setText(activity.getString(2131689842, str2));
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle(2131689843);
                dialogBuilder.setMessage(activity.getString(R.string.err_msg, str2));
                dialogBuilder.setPositiveButton(2131689629, null);
                dialogBuilder.show();
                return;
            // The constructors set mode to 0 or 1 only, so this branch handles mode 1.
            default:
                MainActivity activity2 = (MainActivity) this.context;
                Ref.ObjectRef noticeRef = this.state;
                Ref.ObjectRef statusRef = (Ref.ObjectRef) this.data;
                Ref.ObjectRef offerRef = (Ref.ObjectRef) this.extra;
                // launchingDriver is cleared before the finishing check, so the flag is reset even
                // when the activity is going away.
                activity2.launchingDriver = false;
                // Building dialogs for an activity that is finishing or destroyed would fail, so
                // nothing beyond the flag reset is done.
                if (activity2.isFinishing() || activity2.isDestroyed()) {
                    return;
                }
                GamePrefs appPrefs2 = activity2.prefs;
                if (appPrefs2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                String string = appPrefs2.getPrefs().getString("driverNotice", "");
                if (string == null) {
                    string = "";
                }
                StatusReport status = (StatusReport) statusRef.element;
                if (string.length() > 0) {
                    GamePrefs appPrefs3 = activity2.prefs;
                    if (appPrefs3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    appPrefs3.setDriverNotice("");
                }
                String str3 = (String) noticeRef.element;
                String[] strArr = new String[3];
                // An empty stored notice becomes null so that filterNotNull drops it.
                if (string.length() == 0) {
                    string = null;
                }
                strArr[0] = string;
                strArr[1] = str3;
                strArr[2] = status != null ? status.notice : null;
                // Drops nulls, removes duplicates while keeping the first occurrence, and joins
                // the rest with blank lines; a limit of -1 means nothing is truncated. ["A", "A",
                // null] gives "A", and ["A", "B", "C"] gives "A\n\nB\n\nC".
                String g0 = CollectionsKt.joinToString(CollectionsKt.distinct(ArraysKt.filterNotNull(strArr)), "\n\n", "", "", -1, "...", null);
                // When all three entries are null the joined text is empty, and no notice dialog
                // is shown.
                if (g0.length() <= 0) {
                    g0 = null;
                }
                if (g0 != null) {
                    activity2.refreshUi();
                    AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(activity2);
                    dialogBuilder2.setTitle(2131689797);
                    dialogBuilder2.setMessage(g0);
                    dialogBuilder2.setPositiveButton(2131689629, null);
                    dialogBuilder2.show();
                }
                UpdateInfo g02 = status != null ? status.update : null;
                if (g02 != null) {
                    // announcedUpdateId holds the last announced update's id, so the same id seen
                    // again shows no dialog.
                    String str5 = activity2.announcedUpdateId;
                    String str6 = g02.id;
                    // Each update is announced only once.
                    if (!str6.equals(str5)) {
                        activity2.announcedUpdateId = str6;
                        AlertDialog.Builder dialogBuilder3 = new AlertDialog.Builder(activity2);
                        dialogBuilder3.setTitle(2131689710);
                        // Converts the size to MiB with one decimal, using Locale.US so the
                        // decimal separator is always a dot: 52428800 bytes / 1048576 gives
                        // "50.0".
                        dialogBuilder3.setMessage(activity2.getString(R.string.update_available_message, g02.name, String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(g02.sizeBytes / 1048576.0d)}, 1))));
                        dialogBuilder3.setNegativeButton(2131689709, null);
                        dialogBuilder3.setPositiveButton(2131689711, new DialogListener(activity2, 5));
                        dialogBuilder3.show();
                    }
                }
                DriverOffer n0 = (DriverOffer) offerRef.element;
                if (n0 != null) {
                    Dialog dialog = activity2.pendingDialog;
                    // The rescue dialog is skipped while pendingDialog is still showing, so these
                    // dialogs never stack. A dialog that has already been dismissed is replaced.
                    if (dialog == null || !dialog.isShowing()) {
                        AlertDialog.Builder dialogBuilder4 = new AlertDialog.Builder(activity2);
                        dialogBuilder4.setTitle(2131689732);
                        // Because the dialog is not cancelable, the back key and touches outside
                        // it do not dismiss it.
                        dialogBuilder4.setCancelable(false);
                        dialogBuilder4.setNeutralButton(2131690214, null);
                        dialogBuilder4.setNegativeButton(2131689728, new DriverRescueClickListener(activity2, n0, 0));
                        String str7 = n0.name;
                        String str8 = n0.groupName;
                        String str9 = n0.detail;
                        // groupName decides the layout. When it is present the message takes a
                        // third argument and gets a positive button with DriverRescueClickListener
                        // code 1; when it is absent there is no positive button.
                        if (str8 != null) {
                            dialogBuilder4.setMessage(activity2.getString(R.string.driver_rescue_message, str7, str9, str8));
                            dialogBuilder4.setPositiveButton(2131689733, new DriverRescueClickListener(activity2, n0, 1));
                        } else {
                            dialogBuilder4.setMessage(activity2.getString(R.string.driver_rescue_message_no_alt, str7, str9));
                        }
                        AlertDialog dialog2 = dialogBuilder4.show();
                        activity2.pendingDialog = dialog2;
                        // getButton returns the button only after show(). Setting the neutral
                        // button's listener directly replaces AlertDialog's default handling,
                        // which dismisses the dialog automatically on a click.
                        dialog2.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new MainMenuClickListener(activity2, 10));
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
