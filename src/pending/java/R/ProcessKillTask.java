/*
 * Runnable that, when run, ends the app's own process by passing android.os.Process.myPid to
 * killProcess. Because the target is the calling process, work queued behind it in the same
 * process may never run, so it belongs at the very end of a shutdown sequence.
 */
package R;

import com.mw2.recomp.GameActivity;

/** Terminates the current process; every variant does the same. */
public final class ProcessKillTask implements Runnable {
    public final int variant;

    public ProcessKillTask(int variant) {
        this.variant = variant;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0: {
                int i = GameActivity.defaultFlags;
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
            case 1: {
                int i = GameActivity.defaultFlags;
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
            default: {
                int i = GameActivity.defaultFlags;
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
        }
    }
}
