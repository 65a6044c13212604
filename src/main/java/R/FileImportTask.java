package R;

import com.mw2.recomp.BuildActivity;

import java.io.FileInputStream;
import java.nio.channels.FileChannel;

/**
 * The constructor's argument order sets kind: (activity, path) installs from an image, (path,
 * activity) opens path as a file channel for installFromDisc.
 */
public final class FileImportTask implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final BuildActivity activity;
    public final String path;

    public FileImportTask(BuildActivity activity, String path) {
        this.kind = 0;
        this.activity = activity;
        this.path = path;
    }

    @Override // d0.a_2
    public final Object invoke() {
        try {
            int i = BuildActivity.DEFAULT_FLAGS;
            String path = this.path;
            BuildActivity buildActivity = this.activity;
            switch (this.kind) {
                case 0:
                    GameBuilder.extractFromFolder(buildActivity, path);
                    return kotlin.Unit.INSTANCE;
                default:
                    // If opening the file fails, the exception leaves before the try, so A.b_2.i
                    // is reached only for a channel that was opened.
                    FileChannel channel = new FileInputStream(path).getChannel();
                    try {
                        GameBuilder.extractFromImage(buildActivity, channel);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            kotlin.io.CloseableKt.closeFinally(channel, th);
                        }
                    }
                    kotlin.io.CloseableKt.closeFinally(channel, null);
                    return kotlin.Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, leaves a() as it was thrown, not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    public FileImportTask(String path, BuildActivity buildActivity) {
        this.kind = 1;
        this.path = path;
        this.activity = buildActivity;
    }

    // lets checked exceptions pass through a() unchanged
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
