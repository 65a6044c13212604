package R;

import com.mw2.recomp.BuildActivity;

import java.io.FileInputStream;
import java.nio.channels.FileChannel;

/**
 * The constructor's argument order sets kind: (activity, path) extracts from a folder, (path,
 * activity) opens path as a file channel and extracts from the image.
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

    @Override
    public final Object invoke() {
        try {
            String path = this.path;
            BuildActivity buildActivity = this.activity;
            switch (this.kind) {
                case 0:
                    GameBuilder.extractFromFolder(buildActivity, path);
                    return kotlin.Unit.INSTANCE;
                default:
                    // If opening the file fails, the exception leaves before the try, so
                    // closeFinally is reached only for a channel that was opened.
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
            // Any throwable, checked ones included, leaves invoke() as it was thrown, not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    public FileImportTask(String path, BuildActivity buildActivity) {
        this.kind = 1;
        this.path = path;
        this.activity = buildActivity;
    }

    // lets checked exceptions pass through invoke() unchanged
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
