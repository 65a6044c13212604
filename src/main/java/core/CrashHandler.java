/*
 * Sits in front of a thread's previous uncaught-exception handler. It writes a timestamped stack
 * trace to a file named by the process's role, adds one line to the launcher log, then passes the
 * exception on.
 */
package core;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Records an uncaught exception in its process's crash file, which the next start shows, then
 * hands it on to the handler it was put in front of.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable error) {
        // Written before the previous handler runs, since that one usually ends the process. A
        // failed write must not keep the exception from it.
        // The file is named by the process's role (game, launcher or drivertest).
        String role = (String) new R.RuntimeInfoSupplier(4).invoke();
        // PrintWriter(File) truncates, so each role's file holds only its newest crash.
        // try-with-resources closes the file before the chain goes on.
        try (PrintWriter out = new PrintWriter(new File(context.getFilesDir(), "last-crash-" + role + ".txt"))) {
            out.println(new Date() + ", thread " + thread.getName() + ":");
            error.printStackTrace(out);
        } catch (Throwable ignored) {
        }
        DebugLog.log(context, "app: uncaught " + error);
        // With no previous handler, the exception goes no further than this.
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
