/*
 * Runnable that ends the app's own process with Process.killProcess(Process.myPid()). type selects
 * a branch, but both branches do the same thing.
 */
package R;

import android.os.Process;

import com.mw2.recomp.GameActivity;

public final class ProcessKiller implements Runnable {
    public final int type;

    public ProcessKiller(int type) {
        this.type = type;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                Process.killProcess(Process.myPid());
                return;
            default:
                Process.killProcess(Process.myPid());
                return;
        }
    }
}
