/*
 * Walks a saves folder, keeps only the multiplayer saves, and runs a byte-array edit over each one
 * in memory before writing it back. Each save is handled on its own, so one save that fails does
 * not stop the rest. The count returned covers only saves actually written back.
 */
package R;

import java.io.File;

import app.backdrop.MiscFunctions;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/**
 * The save edits of the in-game menu (MethodRef: MiscFunctions 12 prestige up, 13 unlock everything,
 * 14 max rank). Each edits every multiplayer save in the title's saves folder (MiscFunctions 15:
 * files named mpdata or mpdata_*) and returns how many it changed.
 * Each edit is given offset 0 as where the save's data starts: the start of the file.
 */
public final class SaveTools {
    public static final SaveTools INSTANCE = new SaveTools();

    private SaveTools() {
    }

    /**
     * Applies edit (bytes, offset) to each mpdata save under dir. A save is rewritten only when the
     * edit succeeds, through a part file renamed over it; one that fails (too short, or a table is
     * missing) stays as it was. Returns the number of saves rewritten.
     */
    public static int process(File dir, Function2 edit) {
        int edited = 0;
        // The walk is collected into a list before any save is rewritten, so part files created
        // during the loop are never visited.
        Sequence saves = SequencesKt.filter(FilesKt.walk(dir, kotlin.io.FileWalkDirection.TOP_DOWN), (kotlin.jvm.functions.Function1) new MiscFunctions(15));
        for (Object o : SequencesKt.toList(saves)) {
            File save = (File) o;
            try {
                byte[] bytes = FilesKt.readBytes(save);
                // The edit changes the array in place and its return value is ignored. A failure
                // must be signalled by throwing, which the catch turns into a skipped save.
                edit.invoke(bytes, Integer.valueOf(0));
                File part = new File(save.getPath() + ".part");
                FilesKt.writeBytes(part, bytes);
                // Renaming replaces the save in one step. If it fails, the bytes are written
                // straight over the save and the part file is removed.
                if (!part.renameTo(save)) {
                    FilesKt.writeBytes(save, bytes);
                    part.delete();
                }
                edited++;
            } catch (Exception e) {
                core.DebugLog.log("save edit: " + save.getName() + " left as it was: " + e);
            }
        }
        return edited;
    }
}
