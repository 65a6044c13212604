/*
 * Kind 0 loads the build kit through GameBuilder and returns it, and it throws when there is none.
 * Any other kind first checks whether a matching kit is already installed. When it is not and no
 * build is running, it tries two install sources in turn: the game directory from preferences,
 * then image files found in Downloads. Each later stage runs only if the earlier ones left ready.a
 * false. The final answer is posted to the BuildActivity handler as a TaskRunnable of kind 1.
 */
package R;

import android.os.Environment;

import com.mw2.recomp.BuildActivity;

import app.launcher.TaskRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the build kit, or checks whether the kit is installed and otherwise
 * tries to install it from the chosen image or from an image in Downloads.
 */
public final class BuildCheckTask implements d0.a_2 {

    public final int kind;
    public final BuildActivity activity;

    public BuildCheckTask(BuildActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object a() {
        boolean buildAvail = false;

        switch (kind) {
            case 0: {
                RecompilerManifest result = GameBuilder.instance.loadKit(activity);
                if (result == null) {
                    throw new IllegalStateException("this app has no build kit");
                }

                return result;
            }

            default: {
                BuildActivity field = activity;

                e0.i_2 ready = new e0.i_2();
                GameBuilder builder = GameBuilder.instance;
                boolean matches;

                // the kit counts as installed when every title's executable exists with a known hash
                RecompilerManifest data = builder.loadKit(field);
                if (data != null) {
                    matches = true;
                    // An empty titles list leaves matches true. The first title whose executable
                    // is missing, or whose sha256File result is not among its known hashes, ends
                    // the loop with false.
                    for (LibraryDescriptor expected : (ArrayList<LibraryDescriptor>) data.titles) {
                        File exe = new File(new File(GameBuilder.buildDir(field), data.folder), expected.executable);
                        if (!exe.isFile() || !expected.hashes.contains(GameBuilder.sha256File(exe))) {
                            matches = false;
                            break;
                        }
                    }
                } else {
                    matches = false;
                }

                ready.a = matches;

                String image = field.prefs.getGameDirectory();

                // This stage and the Downloads stage are both skipped while a build is running, so
                // a check made during a build reports only the hash test above.
                if (!ready.a && !field.building) {
                    boolean allPresent = true;
                    // Installing from the directory is tried only when every GameMode is present
                    // there. If GameMode.all is empty, the check passes.
                    for (GameMode mode : (ArrayList<GameMode>) GameMode.all) {
                        if (!mode.isPresentIn(image)) {
                            allPresent = false;
                            break;
                        }
                    }

                    if (allPresent) {
                        boolean installed = false;
                        try {
                            // lets javac accept the IOException catch below
                            if (false) {
                                throw (IOException) null;
                            }
                            builder.installFromImage(field, image);
                            installed = true;
                        } catch (IOException e) {
                            // the kit stays missing
                        }
                        ready.a = installed;
                    }
                }

                if (!ready.a && !field.building) {
                    File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            .listFiles(new BuildFileFilter(0));
                    // listFiles returns null when Downloads is missing or unreadable, so an empty
                    // array is used instead. The candidates are then tried in the order T.i_2.e0
                    // returns with SortKeyComparator(0).
                    List candidates = T.i_2.e0(files == null ? new File[0] : files, new SortKeyComparator(0));

                    for (File fil : (List<File>) candidates) {
                        // try-with-resources closes each channel whether or not the install
                        // succeeds. An IOException moves on to the next file, while any other
                        // exception propagates out of a().
                        try (FileChannel channel = new FileInputStream(fil).getChannel()) {
                            builder.installFromChannel(field, channel);
                        } catch (IOException e) {
                            continue;
                        }

                        // Only the first file that installs is remembered as chosenImage, and the
                        // break stops the search there.
                        field.prefs.getPrefs().edit().putString("chosenImage", fil.getPath()).apply();
                        buildAvail = true;
                        break;
                    }

                    ready.a = buildAvail;
                }

                field.handler.post(new TaskRunnable(field, 1, ready));
                return S.e_2.c;
            }
        }
    }
}
