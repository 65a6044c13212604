/*
 * Runnable that closes a log dialog and reports a camo download outcome on CamoPacksActivity.
 * Action 0 reports failure, any other action reports completion; both dismiss the dialog, hide the
 * progress indicator and pass the accumulated log, trimmed, as the result body. The StringBuilder
 * is read only when run executes, so text appended before then is included.
 */
package R;

import com.mw2.recomp.CamoPacksActivity;
import com.mw2.recomp.R;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class LogDialogTask implements Runnable {
    public final int action;
    public final AlertDialog logDialog;
    public final CamoPacksActivity activity;
    public final StringBuilder result;

    public LogDialogTask(AlertDialog logDisplay, CamoPacksActivity camoPacksActivity, StringBuilder sb, int i) {
        this.action = i;
        this.logDialog = logDisplay;
        this.activity = camoPacksActivity;
        this.result = sb;
    }

    @Override
    public final void run() {
        StringBuilder sb = this.result;
        CamoPacksActivity camoPacksActivity = this.activity;
        AlertDialog logDisplay = this.logDialog;
        // action is fixed at construction; only 0 is treated as failure.
        switch (this.action) {
            case 0:
                logDisplay.dismiss();
                camoPacksActivity.hideProgress();
                String string = camoPacksActivity.getString(R.string.camo_download_failed);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                String sb2 = sb.toString();
                Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
                // Trimming drops leading and trailing whitespace, so a log ending in a newline
                // shows without the blank last line.
                camoPacksActivity.showResult(string, StringsKt.trim(sb2).toString());
                return;
            default:
                logDisplay.dismiss();
                camoPacksActivity.hideProgress();
                String string2 = camoPacksActivity.getString(R.string.cams_complete);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                String sb3 = sb.toString();
                Intrinsics.checkNotNullExpressionValue(sb3, "toString(...)");
                camoPacksActivity.showResult(string2, StringsKt.trim(sb3).toString());
                return;
        }
    }
}
