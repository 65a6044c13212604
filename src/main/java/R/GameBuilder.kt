package R

import android.app.ActivityManager
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.security.MessageDigest
import java.util.Collections
import java.util.zip.ZipFile
import org.json.JSONObject
import R.XisoReader as XisoImage
import com.mw2.recomp.R
import core.HaltReason
import kotlin.concurrent.thread
import R.StatusInfo as BuildProgress
import R.Stage as BuildStage
import R.ProgressCounters as ProgressStats

object GameBuilder {
    /** Why fewer jobs run than there are cores, when heat is not the reason. */
    private const val WAITING_FOR_MEMORY = "memory"

    /** The build kit bundled with the app. */
    private const val BUILD_KIT_ASSET = "buildkit/kit.json"

    /** Every build tool currently being run, so a cancellation can end them at once. */
    val processes: MutableSet<Process> = Collections.synchronizedSet(HashSet<Process>())

    /** The bundled build kit, read once: `null` when the app carries none. */
    var buildKit: RecompilerManifest? = null
    var kitLoaded = false

    @Volatile
    var cancelled = false

    @JvmField
    @Volatile
    var status: BuildProgress = BuildProgress()

    /** Why a build the app started was halted while it ran; null when it was not. */
    @Volatile
    var waitReason: HaltReason? = null

    /** Whether this copy of the app can build its libraries at all. */
    fun isSupported(host: AppCompatActivity): Boolean = BuildState.enabled && loadKit(host) != null

    /**
     * One pass of the build service: [prepareBuild] with the service's stops. A build the app
     * started ([byApp]) first needs [mayContinue], the tools the kit was made for and the disc's
     * executables, else it waits with the reason; while it runs, [mayContinue] is asked again every
     * 30 s and a no halts it (cancelled, with [waitReason] set). A failed step ends it with its message.
     */
    @Throws(BuildStoppedException::class, BuildWaitException::class, BuildFailedException::class, IOException::class)
    fun build(context: Context, byApp: Boolean, mayContinue: () -> Any, counters: ProgressStats, laps: LapTracker) {
        cancelled = false
        if (byApp) {
            if (mayContinue() != true) throw BuildWaitException(HaltReason.NOT_ALLOWED)
            val kit = loadKit(context)
            val config = GameInstaller.loadToolchain(context)
            if (kit == null || config == null || !kit.matchesInstall(config)) {
                throw BuildWaitException(HaltReason.NO_TOOLCHAIN)
            }
            if (pendingPackages(context).any { !File(File(buildDir(context), kit.folder), it.executable).isFile }) {
                throw BuildWaitException(HaltReason.NO_EXECUTABLES)
            }
        }
        val watch = if (!byApp) null else thread(isDaemon = true, name = "build-watch") {
            try {
                while (true) {
                    Thread.sleep(30000L)
                    if (mayContinue() != true) {
                        waitReason = HaltReason.NOT_ALLOWED
                        cancelBuilds()
                        break
                    }
                }
            } catch (e: InterruptedException) {
                // The build ended first.
            }
        }
        try {
            prepareBuild(context, counters, laps)
        } catch (e: BuildCancelledException) {
            throw BuildStoppedException()
        } catch (e: LauncherException) {
            throw BuildFailedException(e.message ?: e.toString())
        } finally {
            watch?.interrupt()
        }
    }

    /** The report of the last build run, which the failure dialog points to. */
    @JvmStatic
    fun reportFile(context: Context): File =
        File(context.getExternalFilesDir(null) ?: context.filesDir, "game-build-report.txt")

    /**
     * Translate, compile and link every library that needs building.
     *
     * The toolchain must be installed, so the caller checks that first.
     */
    @Throws(IOException::class)
    fun prepareBuild(context: Context, budget: ProgressStats, laps: LapTracker) {
        val recompiler = loadKit(context) ?: throw LauncherException("this app has no build kit")
        val config = GameInstaller.loadToolchain(context)
            ?: throw LauncherException(context.getString(R.string.install_not_found))

        // The installed toolchain must be the one the kit was made for.
        if (!recompiler.matchesInstall(config)) {
            throw LauncherException(context.getString(R.string.build_pins_missing))
        }

        val buildDir = buildDir(context)
        val units = pendingPackages(context)
        status = BuildProgress(true, BuildStage.PREPARE)

        // Unpack the toolchain's data archive only when the marker names another one.
        val unpackTo = config.unpackedDir
        // A missing or unreadable marker counts as not unpacked.
        val unpacked = try {
            unpackTo.readText() == config.dataSha256
        } catch (e: IOException) {
            false
        }
        if (!unpacked) {
            val target = config.dataDir
            target.deleteRecursively()
            target.mkdirs()
            val archive = File(target.parentFile, target.name + ".zip")
            try {
                // The archive is checked against its digest before anything in it is trusted.
                val digest = MessageDigest.getInstance("SHA-256")
                ZipFile(config.gameDir).use { zip ->
                    val entry = zip.getEntry("assets/" + config.json.getJSONObject("data").getString("asset"))
                        ?: throw IOException("the toolchain package has no data archive")
                    zip.getInputStream(entry).use { input ->
                        archive.outputStream().use { output ->
                            val chunk = ByteArray(65536)
                            while (true) {
                                val read = input.read(chunk)
                                if (read <= 0) break
                                digest.update(chunk, 0, read)
                                output.write(chunk, 0, read)
                            }
                        }
                    }
                }
                // Bytes are formatted as two lowercase hex digits each, the same form as
                // digestText and sha256, so the comparison is plain string equality.
                if (digest.digest().joinToString("") { "%02x".format(it) } != config.dataSha256) {
                    throw IOException("the toolchain package's data archive is damaged: install the package again")
                }

                // The marker is written last, so an unpacking that is cut off here is done again next time.
                val base = target.canonicalPath + File.separator
                ZipFile(archive).use { zip ->
                    val total = zip.size()
                    var done = 0
                    for (entry in zip.entries()) {
                        val dest = File(target, entry.name)
                        // The separator added to base keeps a sibling folder whose name merely
                        // starts with the target's name from passing. An entry such as ../x fails
                        // here before anything is written.
                        if (!dest.canonicalPath.startsWith(base)) {
                            throw IOException("the toolchain package's data archive is not safe to unpack")
                        }
                        if (entry.isDirectory) {
                            dest.mkdirs()
                        } else {
                            dest.parentFile?.mkdirs()
                            zip.getInputStream(entry).use { input ->
                                dest.outputStream().use { output -> input.copyTo(output, 65536) }
                            }
                        }
                        done++
                        status = BuildProgress(true, BuildStage.PREPARE, done = done, total = total)
                    }
                }
                unpackTo.writeText(config.dataSha256)
            } finally {
                // The copied archive is removed whether unpacking succeeds or fails. Only the
                // unpacked folder and its marker remain.
                archive.delete()
            }
        }

        // Lay out the build tree from the bundled kit.
        val wanted = units.map { "config/${it.toml}" } +
            recompiler.extraSources +
            listOf("runtime/mmio_hook.h", "cmake/game_library.list")
        // Kit files are copied again on every build, replacing any earlier copies.
        for (path in wanted) {
            val target = File(buildDir, path)
            target.parentFile?.mkdirs()
            context.assets.open("buildkit/$path").use { input ->
                target.outputStream().use { output -> input.copyTo(output) }
            }
        }
        // The toolchain's register context header, where the recompiler's command line points.
        File(buildDir, "XenonRecomp/XenonUtils").mkdirs()
        config.contextDir.copyTo(File(buildDir, "XenonRecomp/XenonUtils/ppc_context.h"), overwrite = true)
        laps.mark("prepare")

        for ((index, unit) in units.withIndex()) {
            val library = unit.library
            status = BuildProgress(true, BuildStage.RECOMPILE, library, index, units.size)

            // The translation is only done again when its tree does not carry the expected statement.
            val tree = File(buildDir, unit.tree)
            val marker = File(tree, "tree.ok")
            val fresh = try {
                marker.readText() == unit.expectedAbi
            } catch (e: IOException) {
                false
            }
            if (!fresh) {
                val logs = File(buildDir, "logs")
                val executable = "${recompiler.folder}/${unit.executable}"
                val analyseLog = File(logs, "${library}_analyse.log")
                val analyse = runProcess(context,
                    listOf(config.analyseDir.path, executable, "config/${unit.tables}"), buildDir,
                    analyseLog)
                if (analyse != 0) {
                    throw LauncherException(context.getString(R.string.build_step_failed, "XenonAnalyse", readLogTail(analyseLog)))
                }
                if (recompiler.inTextTables) {
                    try {
                        BuildState.copyJumpTables(File(buildDir, executable), File(buildDir, "config/${unit.tables}"))
                    } catch (error: IOException) {
                        throw LauncherException(context.getString(R.string.build_step_failed, "the jump tables", error.message.orEmpty()))
                    }
                }
                // A marker left by a run that was stopped halfway must not survive it.
                tree.deleteRecursively()
                tree.mkdirs()
                // Run from the config directory, where the recompiler's configuration lies.
                val recompileLog = File(logs, "${library}_recomp.log")
                val recompile = runProcess(context,
                    listOf(config.recompDir.path, unit.toml, "../XenonRecomp/XenonUtils/ppc_context.h"),
                    File(buildDir, "config"), recompileLog)
                // A zero exit that produced no translated file is still a failure.
                if (recompile != 0 || listFiles(tree).isEmpty()) {
                    throw LauncherException(context.getString(R.string.build_step_failed, "XenonRecomp", readLogTail(recompileLog)))
                }
                // Collect the functions the translation defines and those its code refers to.
                val recompiled = HashSet<String>()
                val referenced = HashSet<String>()
                // ppc_func_mapping.cpp does not match listFiles' pattern, so it is added
                // explicitly.
                for (file in listFiles(tree) + File(tree, "ppc_func_mapping.cpp")) {
                    if (cancelled) throw BuildCancelledException()
                    val source = file.readText()
                    for (wrapped in listOf("PPC_FUNC_IMPL(", "PPC_WEAK_FUNC(")) {
                        var at = source.indexOf(wrapped)
                        while (at >= 0) {
                            var end = at + wrapped.length
                            val start = end
                            while (end < source.length && source[end].isIdentifierChar()) end += 1
                            // A name counts as defined only when it is followed directly by ')'.
                            // Other text after the macro is skipped.
                            if (end < source.length && source[end] == ')') {
                                identifierAt(source, start, end)?.let(recompiled::add)
                            }
                            at = source.indexOf(wrapped, end)
                        }
                    }
                    // The name is read backwards from the call site, up to the first
                    // non-identifier character.
                    var at = source.indexOf("(ctx, base)")
                    while (at >= 0) {
                        var start = at
                        while (start > 0 && source[start - 1].isIdentifierChar()) start -= 1
                        identifierAt(source, start, at)?.let(referenced::add)
                        at = source.indexOf("(ctx, base)", at + 1)
                    }
                    // Table entries of the form `{ 0xADDRESS, name }`.
                    at = source.indexOf("{ 0x")
                    while (at >= 0) {
                        var end = at + 4
                        val start = end
                        // Only uppercase hex digits are accepted. A lowercase address, or one not
                        // followed by ", name }", is not taken as a table entry.
                        while (end < source.length && (source[end] in '0'..'9' || source[end] in 'A'..'F')) end += 1
                        if (end > start && source.startsWith(", ", end)) {
                            end += 2
                            var stop = end
                            while (stop < source.length && source[stop].isIdentifierChar()) stop += 1
                            if (source.startsWith(" }", stop)) identifierAt(source, end, stop)?.let(referenced::add)
                        }
                        at = source.indexOf("{ 0x", at + 1)
                    }
                }
                // This name appears in call form but is not a function, so it gets no declaration.
                referenced -= "PPC_CALL_INDIRECT_FUNC"
                // A declaration for every function, after the kit's prefix.
                val shared = StringBuilder(context.assets.open("buildkit/shared_header_prefix.h")
                    .bufferedReader().use { it.readText() })
                // Sorting keeps the header identical from run to run whatever the hash order.
                for (name in (recompiled + referenced).sorted()) {
                    shared.append("PPC_FUNC(").append(name).append(");\n")
                }
                shared.append("}\n")
                File(tree, "ppc_recomp_shared.h").writeText(shared.toString())

                // What is called but defined by no recompiled file and is an import.
                val imports = (referenced - recompiled)
                    .filter { it.startsWith("__imp__") }
                    .sorted()
                // The file always ends in a newline, even when there are no imports. It must be
                // written before its digest is taken below.
                File(tree, "kernel_imports.txt").writeText(imports.joinToString("\n") { it.removePrefix("__imp__") } + "\n")

                // The statement of what this tree was built from.
                val jumpTables = digestText(readUnixText(File(buildDir, "config/${unit.tables}")))
                val codeExtent = digestText(readUnixText(File(tree, "ppc_config.h")))
                val registerContext = digestText(readUnixText(File(tree, "ppc_context.h")))
                val systemCalls = digestText(readUnixText(File(tree, "kernel_imports.txt")))
                val memoryHook = digestText(readUnixText(File(buildDir, "runtime/mmio_hook.h")))
                // Every line must match expectedAbi exactly, byte for byte. Carriage returns are
                // stripped from the digested files first, so line endings do not change the
                // result.
                val stamp = "title $library\n" +
                    unit.recompiledWith +
                    "jump-tables $jumpTables\n" +
                    "code-extent $codeExtent\n" +
                    "register-context $registerContext\n" +
                    "system-calls $systemCalls\n" +
                    "memory-hook $memoryHook\n"
                if (stamp != unit.expectedAbi) {
                    // Only the name of the first line that differs is reported.
                    val difference = stamp.lines().zip(unit.expectedAbi.lines())
                        .firstOrNull { it.first != it.second }?.first?.substringBefore(' ')
                    throw LauncherException(context.getString(R.string.build_origin_mismatch,
                        library, difference ?: "statement"))
                }
                // The marker is written only after the statement matches, so a mismatch leaves the
                // tree to be translated again.
                marker.writeText(stamp)
            }
            laps.mark("recompile ${unit.library}")
        }

        // Objects built with other flags or toolchain version are thrown away.
        val compileArgs = config.compileArgs + recompiler.compileFlags
        val makeWith = digestText((compileArgs + config.version).joinToString("\n"))
        val links = HashMap<String, List<File>>()
        val jobs = ArrayList<CompileUnit>()
        for (unit in units) {
            val tree = File(buildDir, unit.tree)
            val objectDir = File(buildDir, "obj/${unit.library}")
            val marker = File(objectDir, "made-with")
            // A change in the flags, the toolchain version or the statement empties the object
            // folder.
            val stamp = "$makeWith\n${unit.expectedAbi}"
            val cached = try {
                marker.readText() == stamp
            } catch (e: IOException) {
                false
            }
            if (!cached) {
                objectDir.deleteRecursively()
                objectDir.mkdirs()
                // The stamp is written before any object is built. That is sound because a failed
                // or killed compile deletes its object, so an object file that exists is a
                // finished one.
                marker.writeText(stamp)
            }
            // The statement is compiled into the library itself too.
            val abiSource = File(objectDir, "game_abi.cpp")
            // The text depends only on expectedAbi, which is part of the stamp, so a kept
            // game_abi.o always matches it.
            abiSource.writeText("// The statement of what this library was built against (cmake/game_abi.cmake).\n" +
                "extern \"C\" __attribute__((visibility(\"default\"))) const char mw2_game_abi[] = R\"abi(" +
                unit.expectedAbi + ")abi\";\n")
            val sources = listFiles(tree) + File(tree, "ppc_func_mapping.cpp") + abiSource +
                recompiler.extraSources.map { File(buildDir, it) }
            val unitJobs = sources.map { CompileUnit(unit, it, File(objectDir, it.name.removeSuffix(".cpp") + ".o")) }
            jobs.addAll(unitJobs)
            links[unit.library] = unitJobs.map { it.objectFile }
        }

        var compiled = 0
        for (unit in units) {
            // Units are compared by identity, the same instances that built the jobs.
            val unitJobs = jobs.filter { it.library === unit }
            // Progress runs across every unit's jobs. compiled is the count from earlier units.
            val total = jobs.size
            compileUnits(context, recompiler, config, unitJobs, budget, compiled, total)
            compiled += unitJobs.size
            laps.mark("compile ${unit.library}")

            val library = unit.library
            status = BuildProgress(true, BuildStage.LINK, library, compiled, total)
            val objects = links.getValue(library)
            val expectedAbi = unit.expectedAbi
            val objectDir = File(buildDir, "obj/$library")
            val soName = "lib${library}game.so"
            val output = File(objectDir, soName)
            val response = File(objectDir, "objects.rsp")
            // The object list goes in a response file, so the command line stays short whatever
            // the number of objects.
            response.writeText(objects.joinToString("\n") { it.path } + "\n")
            val linkLog = File(buildDir, "logs/${library}_link.log")
            val link = runProcess(context,
                config.linkPrefixArgs + recompiler.linkFlags +
                    listOf("-soname", soName,
                        "--dynamic-list=${File(buildDir, "cmake/game_library.list").path}",
                        "-o", output.path, "@${response.path}") + config.linkSuffixArgs,
                buildDir, linkLog)
            // A link that reports success but leaves no library is a failure too.
            if (link != 0 || !output.isFile) {
                throw LauncherException(context.getString(R.string.build_step_failed, soName, readLogTail(linkLog)))
            }
            // Units come from pendingPackages, which drops those without a catalog entry, so the
            // entry is never null here.
            val game = BuildState.libraryFile(context, unit.catalogEntry!!)
            // The old statement goes before the library is replaced and the new one after it.
            game.parentFile?.mkdirs()
            // The old statement is removed first. If the process stops between the rename and the
            // new write, the library has no statement, and pendingPackages lists it again.
            abiFile(game).delete()
            if (!output.renameTo(game)) {
                throw LauncherException(context.getString(R.string.build_step_failed, soName, "it could not be put in place"))
            }
            abiFile(game).writeText(expectedAbi)
            laps.mark("link ${unit.library}")
            // Once the library is in place, its translated tree and objects are no longer needed.
            File(buildDir, unit.tree).deleteRecursively()
            File(buildDir, "obj/${unit.library}").deleteRecursively()
        }
    }

    /**
     * Compile [jobs] whose object files are missing, as many at once as memory and heat allow,
     * reporting progress as part of [total] after [offset] earlier ones.
     */
    @Throws(BuildCancelledException::class, LauncherException::class, InterruptedException::class)
    fun compileUnits(context: Context, recompiler: RecompilerManifest, config: ToolchainConfig,
                     jobs: List<CompileUnit>, stats: ProgressStats, offset: Int, total: Int) {
        val buildDir = buildDir(context)
        // Jobs whose object already exists are skipped and counted as done from the start.
        val queue = ArrayDeque(jobs.filter { !it.objectFile.isFile })
        var done = jobs.size - queue.size
        stats.filesKept += done
        val lock = Object()
        var running = 0
        var error: String? = null
        var cores = Runtime.getRuntime().availableProcessors()
        val started = SystemClock.elapsedRealtime()
        val doneBefore = done
        val compileArgs = config.compileArgs + recompiler.compileFlags + listOf(
            "-I", config.includeDir.path,
            "-I", File(config.includeDir, "simde").path,
            "-include", File(buildDir, "runtime/mmio_hook.h").path)
        synchronized(lock) {
            // The loop ends when nothing is queued or running. Once an error is recorded, no new
            // job starts (see the inner loop), but the loop keeps waiting until every running job
            // has finished, and only then throws.
            while ((queue.isNotEmpty() || running > 0) && (error == null || running != 0)) {
                if (cancelled) {
                    // On cancellation, wait for every compile thread to report back before
                    // throwing, so no thread is still writing object files when the build unwinds.
                    while (running > 0) {
                        lock.wait()
                    }
                    throw BuildCancelledException()
                }
                val (limit, reason) = jobLimit(context, running, cores, stats)
                while (error == null && running < limit && queue.isNotEmpty()) {
                    val unit = queue.removeFirst()
                    running += 1
                    stats.maxCompilers = maxOf(stats.maxCompilers, running)
                    Thread({
                        val log = File(unit.objectFile.path + ".log")
                        var failure: String? = null
                        var killed = false
                        var built = false
                        try {
                            val exit = runProcess(context,
                                compileArgs + listOf("-c", unit.source.path, "-o", unit.objectFile.path),
                                buildDir, log)
                            when {
                                // Killed by a signal, most often for memory: the unit is tried again with fewer jobs,
                                // or fails once one job at a time was already the ceiling.
                                exit == 137 -> {
                                    unit.objectFile.delete()
                                    killed = true
                                }
                                exit != 0 || !unit.objectFile.isFile -> {
                                    unit.objectFile.delete()
                                    failure = context.getString(R.string.build_step_failed, unit.source.name, readLogTail(log))
                                }
                                else -> built = true
                            }
                        } catch (e: BuildCancelledException) {
                            unit.objectFile.delete()
                        } catch (e: Exception) {
                            unit.objectFile.delete()
                            failure = e.message ?: e.toString()
                        }
                        synchronized(lock) {
                            running -= 1
                            if (built) done += 1
                            if (built) stats.filesCompiled += 1
                            if (killed && cores == 1) {
                                // Killed with the ceiling already at one job: fewer jobs can't help.
                                failure = context.getString(R.string.build_step_failed, unit.source.name, readLogTail(log))
                            } else if (killed) {
                                // Each kill lowers the job ceiling by one for the rest of this
                                // call, never below 1. Example: 8 cores, two kills, ceiling 6. The
                                // unit goes back to the front of the queue.
                                cores = maxOf(1, cores - 1)
                                queue.addFirst(unit)
                            }
                            // Only the first failure is kept and reported.
                            if (failure != null && error == null) error = failure
                            lock.notifyAll()
                        }
                    }, "compile-" + unit.source.name).start()
                }
                val finished = done - doneBefore
                val elapsed = SystemClock.elapsedRealtime() - started
                val next = queue.firstOrNull()?.library?.library ?: ""
                // Seconds left, estimated from this call's rate. Finished excludes objects that
                // already existed. Example: total 100, offset 20, done 40, 20 finished in 60000 ms
                // gives 40 * 60000 / 20 / 1000 = 120 s. The value is -1 until two jobs have
                // finished.
                val remaining = if (finished >= 2) (total - offset - done) * elapsed / finished / 1000 else -1L
                // Passing a null receiver only reads the last battery broadcast and registers
                // nothing.
                val battery = context.registerReceiver(null, IntentFilter("android.intent.action.BATTERY_CHANGED"))
                val temperature = battery?.getIntExtra("temperature", 0) ?: 0
                status = BuildProgress(true, BuildStage.COMPILE, next, offset + done, total, running,
                    remaining, reason, temperature / 10.0f)
                // Waking every 2 s refreshes memory, heat and status even when no job ends, and
                // notices a cancellation.
                lock.wait(2000L)
            }
            error?.let { throw LauncherException(it) }
        }
    }

    /** Run a build tool with its output in [log], and give its exit code. */
    @Throws(BuildCancelledException::class, IOException::class)
    fun runProcess(context: Context, command: List<*>, directory: File, log: File): Int {
        // Cancellation is checked before starting and again after the wait, because a tool ended
        // by cancelBuilds may still return an exit code.
        if (cancelled) throw BuildCancelledException()
        log.parentFile?.mkdirs()
        val builder = ProcessBuilder(command.map { it.toString() }).directory(directory).redirectErrorStream(true)
            .redirectOutput(log)
        builder.environment()["TMPDIR"] = context.cacheDir.path
        val process = builder.start()
        processes.add(process)
        val exit: Int
        try {
            exit = process.waitFor()
            if (cancelled) throw BuildCancelledException()
        } finally {
            processes.remove(process)
            // The process is dropped from the set and destroyed on every path, including an
            // interrupted wait.
            process.destroy()
        }
        return exit
    }

    /** The SHA-256 of a text, in hex. */
    fun digestText(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }

    /**
     * How many compile jobs may run now, and why fewer than [cores] if so: free memory allows
     * one more job per 400 MiB over 1000 MiB, and heat halves or stops the parallelism.
     */
    fun jobLimit(context: Context, running: Int, cores: Int, stats: ProgressStats): Pair<Int, String> {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService("activity") as ActivityManager).getMemoryInfo(info)
        // Bytes shifted right by 20 give whole MiB.
        val freeMb = info.availMem shr 20
        val battery = context.registerReceiver(null, IntentFilter("android.intent.action.BATTERY_CHANGED"))
        val temperature = (battery?.getIntExtra("temperature", 0) ?: 0) / 10.0f
        var thermal = 0
        // The thermal status exists only from API 29. Below that it stays 0 and only battery
        // temperature limits the jobs.
        if (Build.VERSION.SDK_INT >= 29) {
            thermal = (context.getSystemService("power") as PowerManager).currentThermalStatus
        }
        stats.leastFreeMemoryMb = minOf(stats.leastFreeMemoryMb, freeMb)
        stats.hottestBattery = maxOf(stats.hottestBattery, temperature)
        stats.worstThermalStatus = maxOf(stats.worstThermalStatus, thermal)
        // The limit counts jobs already running. Example: 2200 MiB free with 1 running gives 1 +
        // (1200 / 400) = 4. Below 1000 MiB the added term is zero or negative, so no new job
        // starts until memory frees up.
        var limit = running + ((freeMb - 1000L) / 400L).toInt()
        var reason: String
        if (limit < cores) {
            reason = WAITING_FOR_MEMORY
        } else {
            reason = ""
            limit = cores
        }
        // 4 and 3 are PowerManager's critical and severe thermal statuses. The battery reading is
        // in tenths of a degree, so 465 is 46.5 °C.
        val heatLimit = if (thermal >= 4 || temperature >= 50.0f) {
            1
        } else if (thermal >= 3 || temperature >= 46.0f) {
            maxOf(1, cores / 2)
        } else {
            cores
        }
        if (heatLimit < limit) {
            reason = "heat"
            limit = heatLimit
        }
        // At least one job is always allowed, so the queue cannot stall for good.
        return Pair(maxOf(1, limit), reason)
    }

    /** Read the bundled build kit, once. */
    @JvmStatic
    @Synchronized
    fun loadKit(context: Context): RecompilerManifest? {
        // kitLoaded is set before reading, so a missing kit is remembered as null and the assets
        // are not read again.
        if (!kitLoaded) {
            kitLoaded = true
            // Without a readable kit, nothing can be built.
            buildKit = try {
                RecompilerManifest(JSONObject(context.assets.open(BUILD_KIT_ASSET)
                    .bufferedReader().use { it.readText() }))
            } catch (e: IOException) {
                null
            }
        }
        return buildKit
    }

    /** Whether a library that must be built again still has an earlier build installed. */
    fun isInstalled(host: AppCompatActivity): Boolean = pendingPackages(host).any { unit ->
        val entry = unit.catalogEntry
        entry != null && BuildState.libraryFile(host, entry).isFile
    }

    /** The folder the build works in. */
    fun buildDir(context: Context): File =
        File(context.filesDir, "game-build")

    /**
     * Copy [fileSize] bytes at [fileOffset] of [source] into the build folder as [unit]'s
     * executable, keeping the copy only when its digest is one of those expected.
     */
    @Throws(IOException::class)
    fun writeDiscChunk(context: Context, recompiler: RecompilerManifest,
                       unit: LibraryDescriptor, source: FileChannel,
                       fileOffset: Long, fileSize: Long) {
        val executable = unit.executable
        val file = File(File(buildDir(context), recompiler.folder), executable)
            .apply { parentFile?.mkdirs() }
        val scratch = File(file.path + ".part")
        try {
            scratch.outputStream().use { output ->
                val chunk = ByteBuffer.allocate(1048576)
                var copied = 0L
                while (copied < fileSize) {
                    // Each read is capped at the buffer or what is left. Example: 2.5 MiB reads as
                    // 1 MiB, 1 MiB and 0.5 MiB.
                    chunk.clear().limit(minOf(chunk.capacity().toLong(), fileSize - copied).toInt())
                    // This read takes an explicit position and leaves the channel's own position
                    // unchanged.
                    val read = source.read(chunk, fileOffset + copied)
                    if (read <= 0) throw IOException("the disc image ends inside $executable")
                    output.write(chunk.array(), 0, read)
                    copied += read
                }
            }
            // sha256 holds every accepted digest. The copy is kept if it matches any one of them.
            if (!unit.sha256.contains(scratch.sha256())) {
                throw IOException(context.getString(R.string.build_member_mismatch, executable))
            }
            if (!scratch.renameTo(file)) {
                throw IOException("$executable could not be kept")
            }
        } finally {
            // After a successful rename the scratch file no longer exists, so this delete only
            // clears failed copies.
            scratch.delete()
        }
    }

    /** The SHA-256 of a file's contents, in hex. */
    @Throws(IOException::class)
    fun File.sha256(): String = MessageDigest.getInstance("SHA-256").apply {
        FileInputStream(this@sha256).use { stream ->
            val chunk = ByteArray(65536)
            while (true) {
                val read = stream.read(chunk)
                if (read <= 0) break
                update(chunk, 0, read)
            }
        }
    }.digest().joinToString("") { "%02x".format(it) }

    /** The translated source files of a tree, sorted by name. */
    fun listFiles(directory: File): List<File> =
        (directory.listFiles { file -> file.name.startsWith("ppc_recomp.") && file.name.endsWith(".cpp") }
            ?: emptyArray()).sortedBy { it.name }

    /** The statement kept beside a built library. */
    fun abiFile(library: File): File = File(library.path + ".abi")

    /** Stop every build tool right now. */
    @JvmStatic
    fun cancelBuilds() {
        cancelled = true
        // Iterating a synchronized set needs its own lock, or a tool finishing now could change
        // the set mid-loop.
        synchronized(processes) {
            for (process in processes) {
                process.destroy()
            }
        }
    }

    /** The last lines of a tool's log, or nothing when it cannot be read. */
    fun readLogTail(log: File): String {
        var tail = ""
        try {
            // Last 12 lines, then at most the last 1500 characters of those.
            tail = log.readLines().takeLast(12).joinToString("\n").takeLast(1500)
        } catch (e: IOException) {
        }
        return tail
    }

    /** Extract every library's executable from a disc image. */
    @JvmStatic
    @Throws(IOException::class)
    fun extractFromImage(context: Context, channel: FileChannel) {
        val recompiler = loadKit(context) ?: throw IOException("this app has no build kit")
        val image = XisoImage(channel)
        for (unit in recompiler.libraries) {
            val (offset, size) = image.findEntry(unit.executable)
                ?: throw IOException("${unit.executable} is not on that disc image")
            writeDiscChunk(context, recompiler, unit, channel, offset, size)
        }
    }

    /** Take every library's executable from a folder holding the disc's files. */
    @JvmStatic
    @Throws(IOException::class)
    fun extractFromFolder(context: Context, folder: String) {
        val recompiler = loadKit(context) ?: throw IOException("this app has no build kit")
        for (unit in recompiler.libraries) {
            val file = File(folder, unit.executable)
            FileInputStream(file).channel.use { channel ->
                writeDiscChunk(context, recompiler, unit, channel, 0L, file.length())
            }
        }
    }

    /** A file's text with carriage returns removed. */
    fun readUnixText(file: File): String = file.readText().replace("\r", "")

    /**
     * The libraries whose installed build is missing or was built against another statement.
     */
    @JvmStatic
    fun pendingPackages(context: Context): ArrayList<LibraryDescriptor> {
        val libraries = loadKit(context)?.libraries ?: emptyList()
        return libraries.filterTo(ArrayList()) { unit ->
            val entry = unit.catalogEntry ?: return@filterTo false
            val game = BuildState.libraryFile(context, entry)
            // A missing library, or a statement that is missing or unreadable, marks the unit as
            // pending.
            val current = game.isFile && try {
                abiFile(game).readText() == unit.expectedAbi
            } catch (e: IOException) {
                false
            }
            !current
        }
    }

    /** The identifier between [start] and [end], or null when it is empty or starts with a digit. */
    fun identifierAt(source: String, start: Int, end: Int): String? {
        if (end > start) {
            val first = source[start]
            // A leading digit rejects numbers, such as hex addresses, as names.
            if (first !in '0'..'9') {
                return source.substring(start, end)
            }
        }
        return null
    }

    fun Char.isIdentifierChar(): Boolean =
        this == '_' || this in 'a'..'z' || this in 'A'..'Z' || this in '0'..'9'
}
