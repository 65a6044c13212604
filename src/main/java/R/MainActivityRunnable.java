/*
 * Runs one of three MainActivity UI actions, chosen by type, as a Runnable.
 */
package R;

import com.mw2.recomp.MainActivity;

public final class MainActivityRunnable implements Runnable {
    public final int type;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity mainActivity, int i) {
        this.type = i;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.type) {
            case 0:
                mainActivity.showRefreshNotice();
                return;
            case 1:
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(mainActivity);
                dialogBuilder.setTitle(2131690193);
                // The positive button has no listener, so pressing it only dismisses the dialog.
                dialogBuilder.setPositiveButton(2131689629, null);
                dialogBuilder.show();
                return;
            default:
                // The driver update check is skipped once the activity is finishing or destroyed,
                // so it never starts on an activity that is closing or gone.
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    mainActivity.checkDriverUpdate(false, true);
                }
                return;
        }
    }
}
