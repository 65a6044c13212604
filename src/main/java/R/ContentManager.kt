/*
 * Answers the screens' questions about build inputs and outputs, without building anything.
 * Executable paths come from the build folder joined with the kit's folder. canBuild checks the
 * 64-bit switch, the kit and the installed tools, then whether each file is present. isReady adds
 * a digest check for each file, cached in the shared checked map by length and modification time.
 */
package R

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.IOException
import R.GameBuilder.sha256

/**
 * What the screens ask about the game build's inputs and results: which executables of the disc
 * are in the build folder, whether a build can start, and whether built libraries are out of date.
 * The build itself is GameBuilder's.
 */
object ContentManager {
    /** Digests already taken: path -> (length and time it had, whether the kit accepts it). */
    private val checked = HashMap<String, Triple<Long, Long, Boolean>>()

    /** The device checks of the build. */
    object FeatureCheck {
        /** Whether the app can build by itself in the background: it can build, and the tools are installed. */
        @JvmStatic
        fun supportsBackgroundUpdates(host: AppCompatActivity): Boolean =
            GameBuilder.isSupported(host) && GameInstaller.loadToolchain(host) != null
    }

    /** The executable of [unit] in the build folder, where the disc's copy is put. */
    private fun executableFile(context: Context, kit: RecompilerManifest, unit: LibraryDescriptor): File =
        File(File(GameBuilder.buildDir(context), kit.folder), unit.executable)

    /** The names of the kit's executables already taken from the disc into the build folder. */
    fun executablesInPlace(context: Context): List<String> {
        // Without a kit, the list is empty.
        val kit = GameBuilder.loadKit(context) ?: return emptyList()
        // The names keep the kit's library order.
        return kit.libraries.filter { executableFile(context, kit, it).isFile }.map { it.executable }
    }

    /**
     * Whether a build can start now: the kit is there, the installed tools are the ones it was made
     * for, and every executable it lists is in the build folder.
     */
    fun canBuild(context: Context): Boolean {
        // A device without 64-bit ABIs never builds, whatever is installed.
        if (!BuildState.enabled) return false
        val kit = GameBuilder.loadKit(context) ?: return false
        val config = GameInstaller.loadToolchain(context) ?: return false
        // A kit that lists no libraries passes the file check, because all is true on an empty
        // list.
        return kit.matchesInstall(config) && kit.libraries.all { executableFile(context, kit, it).isFile }
    }

    /**
     * [canBuild], with every executable's digest one the kit accepts. A digest is taken again only
     * when its file changed, so asking often costs little.
     */
    fun isReady(context: Context): Boolean {
        // canBuild runs first, so digests are only taken once every file is present.
        if (!canBuild(context)) return false
        val kit = GameBuilder.loadKit(context) ?: return false
        // all stops at the first executable that fails, so the later files are not hashed on that
        // call.
        return kit.libraries.all { unit ->
            val file = executableFile(context, kit, unit)
            // The lock guards the shared HashMap across threads calling isReady, and the cache
            // check and the store stay in one step.
            synchronized(checked) {
                val known = checked[file.path]
                // A cached verdict is reused only while both length and modification time are
                // unchanged. A file rewritten to the same length still gets a new time, so it is
                // hashed again.
                if (known != null && known.first == file.length() && known.second == file.lastModified()) {
                    known.third
                } else {
                    val ok = try {
                        // The kit lists the digests it accepts for each executable, and any one of
                        // them passes.
                        unit.sha256.contains(file.sha256())
                    } catch (e: IOException) {
                        // A file that cannot be read counts as not ready, and that verdict is
                        // cached until the file changes.
                        false
                    }
                    checked[file.path] = Triple(file.length(), file.lastModified(), ok)
                    ok
                }
            }
        }
    }

    /** Whether the add-ons folder holds package files. */
    @JvmStatic
    fun hasDlc(context: Context): Boolean = PackageLister.listPackageFiles(context).isNotEmpty()
}
