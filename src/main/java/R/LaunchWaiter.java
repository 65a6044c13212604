/*
 * Polls every 50 ms on the activity's handler until a process is gone, then opens GameActivity and
 * finishes the hand-off screen. The process counts as alive while its /proc entry exists. Once the
 * deadline has passed it is killed once, and polling goes on until the entry disappears.
 */
package R;

import android.content.Intent;
import android.os.SystemClock;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.HandOffActivity;

import java.io.File;

import app.launcher.AppUtils;
import kotlin.jvm.internal.Ref;

// Waits until the given process has exited, killing it once the deadline has
// passed, and then starts the game.
public final class LaunchWaiter implements Runnable
{
    public final HandOffActivity activity;
    public final int pid;
    public final Ref.BooleanRef killFlag;
    /**
     * Compared against SystemClock.uptimeMillis, so it must be in that time base.
     */
    public final long deadline;

    public LaunchWaiter(int pid, Ref.BooleanRef killFlag, long deadline, HandOffActivity a)
    {
        this.pid = pid;
        this.killFlag = killFlag;
        this.deadline = deadline;
        this.activity = a;
    }

    @Override
    public final void run()
    {
        final LaunchWaiter tick = this;
        final HandOffActivity a = this.activity;
        // A pid of 0 or less skips waiting and starts the game at once.
        if (tick.pid > 0 && new File(AppUtils.procPath("/proc/", tick.pid)).exists())
        {
            final Ref.BooleanRef killed = tick.killFlag;
            // The shared flag limits killProcess to a single call across ticks.
            if (!killed.element && SystemClock.uptimeMillis() > tick.deadline)
            {
                android.os.Process.killProcess(tick.pid);
                killed.element = true;
            }
            a.handler.postDelayed(tick, 50);
        }
        else
        {
            a.startActivity(new Intent(a, GameActivity.class));
            a.finish();
        }
    }
}
