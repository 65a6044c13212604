/*
 * Runs one of two file tasks for a BuildActivity, chosen by kind. Kind 0 hands the file's path to
 * PathTools.usePath on the calling thread. Any other kind scans the candidates from
 * BuildSupport.findOutputs for the first path that PathTools.checkPath accepts. It then posts a
 * UiTask carrying that candidate, or null, together with the original file.
 */
package R;

import com.mw2.recomp.BuildActivity;

import d0.Action;
import e0.Intrinsics;
import S.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class BuildFileTask implements Action {
    public final int kind;
    public final BuildActivity activity;
    public final File file;

    public BuildFileTask(BuildActivity buildActivity, File file, int kind) {
        this.kind = kind;
        this.activity = buildActivity;
        this.file = file;
    }

    @Override
    public final Object run() {
        final BuildActivity buildActivity = this.activity;
        final File file = this.file;
        switch (this.kind) {
            case 0: {
                int requestCode = BuildActivity.REQUEST_CODE;
                PathTools pathTools = PathTools.INSTANCE;
                String path = file.getPath();
                Intrinsics.d(path, "getPath(...)");
                pathTools.usePath(buildActivity, path);
                return Unit.c;
            }
            default: {
                int requestCode = BuildActivity.REQUEST_CODE;
                byte[] bytes = BuildConstants.BYTES;
                // findOutputs returns a pair; only its first part, a list of candidate files, is
                // used.
                Iterator it = ((ArrayList) BuildSupport.findOutputs(buildActivity, file).first).iterator();
                File found;
                String path;
                // Take the first candidate that the path check accepts
                do {
                    if (!it.hasNext()) {
                        found = null;
                        break;
                    }
                    found = (File) it.next();
                    PathTools pathTools = PathTools.INSTANCE;
                    path = found.getPath();
                    Intrinsics.d(path, "getPath(...)");
                } while (PathTools.checkPath(buildActivity, path) != null);
                // found is null when the list is empty or no candidate passes, and UiTask kind 0
                // receives that null.
                buildActivity.handler.post(new UiTask(buildActivity, found, file, 0));
                return Unit.c;
            }
        }
    }
}
