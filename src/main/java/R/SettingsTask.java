/*
 * Runs as a Kotlin no-argument function, so a background executor can call invoke and get Unit
 * back. The kind is fixed at construction, and target and payload are cast to what that kind
 * needs, so the wrong types throw ClassCastException. Kind 0 reads from a stream opened through
 * the content resolver. Kind 2 deletes files on the calling thread and hands the screen update to
 * the main thread's handler.
 */
package R;

import com.mw2.recomp.InstallActivity;

import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;

import java.io.File;

/**
 * Work run off the main thread for a screen; kind picks the job and the types of target and
 * payload. 0: the build screen or the setup takes the executables out of a picked disc
 * image. 2: the install screen keeps the imported copy its game uses and removes the other
 * copies in the import folder beside the game folder (payload), then shows the install's result.
 */
public final class SettingsTask implements Function0 {
    public final Object target;
    public final int kind;
    public final Object payload;

    public SettingsTask(Object target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                // The build screen or the setup takes the game's executables out of the picked
                // disc image (payload, a document Uri); a failure is thrown to its caller.
                android.content.Context activity = (android.content.Context) target;
                // The descriptor and the stream are both closed when extraction returns or throws.
                // The channel handed on belongs to that stream, so extractFromImage must be done
                // with it before returning.
                try (android.os.ParcelFileDescriptor descriptor = activity.getContentResolver()
                        .openFileDescriptor((android.net.Uri) payload, "r");
                     java.io.FileInputStream input = new java.io.FileInputStream(descriptor.getFileDescriptor())) {
                    GameBuilder.extractFromImage(activity, input.getChannel());
                } catch (java.io.IOException e) {
                    // IO failures are rethrown unchecked, because invoke cannot declare
                    // IOException; the message is kept for the caller.
                    throw new IllegalStateException(e.getMessage(), e);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                InstallActivity activity = (InstallActivity) target;
                // The import folder is a sibling of the game folder: for a payload of /x/game,
                // copies are listed from /x/import.
                File importDir = new File(((File) payload).getParentFile(), "import");
                GamePrefs prefs = new GamePrefs(activity);
                // listFiles gives null when the folder is missing or unreadable, and then nothing
                // is removed.
                File[] copies = importDir.listFiles();
                if (copies != null) {
                    for (File copy : copies) {
                        // A copy a saved disc image names is the one the game uses.
                        String path = copy.getAbsolutePath();
                        // A copy is kept when either saved image path starts with its absolute
                        // path. This covers both a copied file and a folder holding the image:
                        // /x/import/disc is kept for the image /x/import/disc/game.iso.
                        if (!prefs.getDiscImage().startsWith(path) && !prefs.getInstallDiscImage().startsWith(path)) {
                            FilesKt.deleteRecursively(copy);
                        }
                    }
                }
                // Views may only be touched on the main thread, so the reset of the bar and busy
                // state and the prompt are posted there.
                activity.mainHandler.post(() -> {
                    activity.progress.setIndeterminate(false);
                    activity.setBusy(false);
                    activity.showInstallPrompt();
                });
                return Unit.INSTANCE;
            }
            default:
                // Any kind other than 0 and 2 is refused here.
                throw new IllegalArgumentException("no job of kind " + kind);
        }
    }
}
