/*
 * Compiles one CompileUnit as a worker and reports the outcome into counters and a queue shared
 * with other tasks. It builds the compiler arguments, runs GameBuilder.compile into a .part file
 * with a .log beside it, then, holding the shared lock, updates the counters, promotes the part
 * file to the real output or records the failure. All writes to the shared refs and queue happen
 * inside the synchronized block, followed by notifyAll.
 */
package R;

import android.content.Context;

import collections.ArrayUtils;
import collections.CollectionsJoiner;
import collections.IndexUtils;

import com.mw2.recomp.R;

import app.launcher.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.ArrayDeque;
import kotlin.jvm.internal.Ref;

public final class RecompileTask implements Runnable {
    public final File buildDir;
    public final Ref.IntRef failed;
    public final Ref.ObjectRef failures;
    public final Object lock;
    public final ArrayList sharedFlags;
    public final Ref.IntRef success;
    public final Ref.IntRef total;
    public final CompileUnit unit;
    public final Context ctx;
    public final ArrayDeque queue;

    public RecompileTask(CompileUnit compileUnit, ArrayList arrayList, File dir, Context context,
                         Object obj, Ref.IntRef intRef, Ref.IntRef intRef2, Ref.IntRef intRef3,
                         ArrayDeque arrayDeque, Ref.ObjectRef objectRef) {
        this.unit = compileUnit;
        this.sharedFlags = arrayList;
        this.buildDir = dir;
        this.ctx = context;
        this.lock = obj;
        this.total = intRef;
        this.success = intRef2;
        this.failed = intRef3;
        this.queue = arrayDeque;
        this.failures = objectRef;
    }

    @Override
    public final void run() {
        CompileUnit compileUnit = this.unit;
        ArrayList arrayList = this.sharedFlags;
        File dir = this.buildDir;
        Context context = this.ctx;
        Object obj = this.lock;
        Ref.IntRef intRef = this.total;
        Ref.IntRef intRef2 = this.success;
        Ref.IntRef intRef3 = this.failed;
        ArrayDeque arrayDeque = this.queue;
        Ref.ObjectRef failureRef = this.failures;
        // Compiling to a .part file means the real output only appears after a successful rename
        // below.
        File part = new File(AppUtils.withSuffix(compileUnit.output.getPath(), ".part"));
        File log = new File(AppUtils.withSuffix(compileUnit.output.getPath(), ".log"));
        ArrayList arrayList2 = compileUnit.library.defines;
        // Each define becomes a -D flag; define FOO gives -DFOO.
        ArrayList arrayList3 = new ArrayList<>(IndexUtils.count(arrayList2));
        Iterator defineIt = arrayList2.iterator();
        while (defineIt.hasNext()) {
            arrayList3.add("-D" + (String) defineIt.next());
        }
        // Argument order: shared flags, defines, then the include path for the library tree, the
        // source and the part output.
        ArrayList compileArgs = CollectionsJoiner.plus(CollectionsJoiner.plus(arrayList, arrayList3),
                ArrayUtils.asList(new String[]{"-I", new File(dir, compileUnit.library.tree).getPath(), "-c", compileUnit.source.getPath(), "-o", part.getPath()}));
        String detail = null;
        int rc;
        try {
            GameBuilder builder = GameBuilder.instance;
            rc = GameBuilder.compile(context, compileArgs, dir, log);
        } catch (BuildCancelledException e) {
            // Cancellation and I/O failures both become rc -1; only the I/O case keeps a message
            // for the report.
            rc = -1;
        } catch (IOException e2) {
            String message = e2.getMessage();
            if (message == null) {
                message = e2.toString();
            }
            detail = message;
            rc = -1;
        }
        synchronized (obj) {
            // total drops for every finished attempt, including one requeued below.
            intRef.element--;
            // When cancelled, only the partial output is removed and no counter besides total
            // changes.
            if (GameBuilder.cancelled) {
                part.delete();
            } else if (rc == 0 && part.renameTo(compileUnit.output)) {
                intRef2.element++;
                log.delete();
            } else {
                int remaining;
                // Exit code 137 (killed): lower the counter and put the unit back at the front while it stays above one.
                if (rc == 137 && (remaining = intRef3.element) > 1) {
                    // Example: with the counter at 3, a 137 leaves 2 and requeues; once it reaches
                    // 1, a 137 is reported as a failure.
                    intRef3.element = remaining - 1;
                    part.delete();
                    arrayDeque.addFirst(compileUnit);
                } else {
                    // Otherwise the failure message names the source file and uses the I/O message
                    // or, if none, the tail of the compile log.
                    String name = compileUnit.source.getName();
                    if (detail == null) {
                        GameBuilder builder = GameBuilder.instance;
                        detail = GameBuilder.readLogTail(log);
                    }
                    failureRef.element = context.getString(R.string.cpp_source_failed, name, detail);
                }
            }
            // Wakes every thread waiting on lock so it can react to the updated counts and queue.
            obj.notifyAll();
        }
    }
}
