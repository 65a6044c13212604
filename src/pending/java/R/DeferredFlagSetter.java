/*
 * Runnable that later copies a captured boolean into the activity's resultFlag, skipping the write
 * once the activity's closed flag is set.
 */
package R;

import com.mw2.recomp.BuildActivity;

public final class DeferredFlagSetter implements Runnable {
    public final BuildActivity activity;
    public final boolean value;
    public DeferredFlagSetter(BuildActivity activity, boolean value) { this.activity = activity; this.value = value; }
    @Override public final void run() {
        if (!activity.closed) {
            activity.resultFlag = value;
        }
    }
}
