/*
 * Runs one action on a MainActivity, chosen by kind. Kind 0 calls refreshStatus, and any other
 * kind hands the activity and two fixed resource ids to an f.g object, then calls its g method.
 */
package R;

import com.mw2.recomp.MainActivity;

public final class MainActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0: {
                int requestCode = MainActivity.REQUEST_CODE;
                mainActivity.refreshStatus();
                break;
            }
            default: {
                int requestCode = MainActivity.REQUEST_CODE;
                f.g alertBuilder = new f.g(mainActivity);
                alertBuilder.b(2131689873);
                // The null passed along with the second resource id leaves no click action
                // attached to it.
                alertBuilder.e(2131689612, null);
                alertBuilder.g();
                break;
            }
        }
    }
}
