/*
 * Runs one file job chosen by kind when invoked as a plain function. Only kind 3 is handled, and
 * any other kind does nothing.
 */
package core

import java.io.File

/**
 * File work on a folder, run on its own thread, by kind. Kind 3 ("old-saves"): an older version
 * kept the saves in the game folder's "save"; they move to "saves", where the game reads them.
 * A file that is in "saves" already is kept, and the old folder goes once it is empty.
 */
class FileTask(
    @JvmField val kind: Int,
    @JvmField val dir: File,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            3 -> {
                val old = File(dir, "save")
                if (!old.isDirectory) return
                val saves = File(dir, "saves")
                // Bottom-up order visits each folder's files before the folder itself and the old
                // root last, so a folder's delete comes after its files have moved. Deleting a
                // folder that still holds a file fails and leaves it in place.
                old.walkBottomUp().forEach { file ->
                    if (file.isFile) {
                        val target = File(saves, file.relativeTo(old).path)
                        target.parentFile?.mkdirs()
                        // Rename is tried first and a copy only when the rename fails; an existing
                        // target is never overwritten.
                        if (!target.exists() && !file.renameTo(target)) file.copyTo(target)
                        // The old file is deleted only once a file sits at the target, either the
                        // moved one or the one that was already there.
                        if (target.isFile) file.delete()
                    } else {
                        file.delete()
                    }
                }
            }
        }
    }
}
