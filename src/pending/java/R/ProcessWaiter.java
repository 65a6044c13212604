/*
 * Waits for an earlier process to go away before the game starts, by re-running itself on the
 * hand-off activity's handler. The kill flag object is shared with whoever created this runnable
 * and persists across polls.
 */
package R;

import android.content.Intent;
import android.os.SystemClock;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.HandOffActivity;

import java.io.File;

/**
 * Polls until the given process has exited, killing it once the deadline has passed,
 * then starts the game activity.
 */
public final class ProcessWaiter implements Runnable {
    public final int pid;
    public final e0.i_2 killState;
    public final long deadline;
    public final HandOffActivity activity;

    public ProcessWaiter(int i, e0.i_2 killState, long j, HandOffActivity handOffActivity) {
        this.pid = i;
        this.killState = killState;
        this.deadline = j;
        this.activity = handOffActivity;
    }

    @Override
    public final void run() {
        HandOffActivity handOffActivity = this.activity;
        int i = this.pid;
        // A pid above 0 whose File built from /proc/ and the pid still exists counts as alive; a
        // pid of 0 or less skips waiting entirely.
        if (i > 0 && new File(L.d_2.c("/proc/", i)).exists()) {
            e0.i_2 state = this.killState;
            // The flag is set right after the kill, so once past the deadline killProcess is sent
            // only once and later polls just keep waiting.
            if (!state.a && SystemClock.uptimeMillis() > this.deadline) {
                android.os.Process.killProcess(i);
                state.a = true;
            }
            // Re-posting every 50 ms keeps polling off a blocking loop, on the same handler.
            handOffActivity.handler.postDelayed(this, 50L);
            return;
        }
        handOffActivity.startActivity(new Intent(handOffActivity, GameActivity.class));
        handOffActivity.finish();
    }
}
