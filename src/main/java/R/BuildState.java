/*
 * Gathers static helpers for the game build. They resolve where a variant's built library lives
 * and restart the build flow after the notification question. They also turn app, device,
 * preference and crash data into readable report lines. decodeTrace walks a protobuf tombstone
 * with WireReader in two passes: the first gathers the signal, abort and cause lines and stores
 * each thread's raw bytes, and the second decodes only the chosen thread's backtrace.
 */
package R;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mw2.recomp.BuildActivity;

import core.BuildOutcome;
import core.GameVariant;

import java.io.File;
import java.io.IOException;

/**
 * Static helpers of the game build: where the build tools and the built libraries are, and the
 * build screen's start after the notification question. The build service reports a
 * core.BuildOutcome.
 */
public class BuildState {
    /** The package of the build tools (recompiler, compiler, linker and their data). */
    public static final String TOOLCHAIN_PACKAGE = "com.recomp.toolchain";

    /** The tools' manifest inside the tools package (ToolchainConfig reads it). */
    public static final String TOOLCHAIN_MANIFEST = "assets/toolchain.json";

    /** The build tools are 64-bit programs, so only a device that runs 64-bit code can build. */
    public static final boolean enabled = Build.SUPPORTED_64_BIT_ABIS.length > 0;

    /**
     * The constructor is protected, so only subclasses and code in this package can create an
     * instance; every member is static.
     */
    protected BuildState() {
    }

    /**
     * A kit that keeps the jump tables in the executable's code (inTextTables) needs them read out
     * of the executable into the analyser's table file. This build reads no executable format, so
     * such a kit is refused with its reason; the bundled kit keeps its tables in the table file.
     */
    public static void copyJumpTables(File executable, File tables) throws IOException {
        // This method throws whatever files are passed, and the IOException message names both
        // files so the refusal can be shown as it is.
        throw new IOException(executable.getName() + ": reading jump tables out of the executable into "
                + tables.getName() + " is not supported by this build");
    }

    /**
     * Where the built library of a variant is installed: lib<libraryName>.so in the game folder
     * (the one chosen in the settings, else "game" under the app's external files folder).
     */
    public static File libraryFile(Context context, GameVariant variant) {
        // An empty string from the preferences means no folder was chosen, so the app's own
        // storage is used.
        String gameDirectory = new GamePrefs(context).getGameDirectory();
        File dir;
        if (gameDirectory.length() == 0) {
            // getExternalFilesDir returns null when shared storage is unavailable, so the internal
            // files folder takes its place.
            File base = context.getExternalFilesDir(null);
            dir = new File(base != null ? base : context.getFilesDir(), "game");
        } else {
            dir = new File(gameDirectory);
        }
        // For a variant whose libraryName is "core", this yields <folder>/libcore.so.
        return new File(dir, "lib" + variant.libraryName + ".so");
    }

    /**
     * After the notification question (asked by the build button), the build the player asked for
     * starts, whatever the answer, and the screen reads its state again.
     */
    public static void refresh(BuildActivity activity) {
        // The build starts before the screen reloads, so refreshState reads the state the build
        // has just set.
        BuildOutcome.start(activity, false);
        activity.refreshState();
    }

    /**
     * The report's opening lines: the app, the device, the game folder and the game build's state
     * (asked for, paused, its last error, and what keeps the build tools from building).
     */
    public static java.util.List<String> statusLines(Context context) {
        java.util.ArrayList<String> lines = new java.util.ArrayList<>();
        // The version stays "?" when the package lookup fails.
        String version = "?";
        try {
            android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName shows as the text "null", because string concatenation writes
            // null that way.
            version = info.versionName + " (" + info.getLongVersionCode() + ")";
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        lines.add("app " + context.getPackageName() + " " + version);
        lines.add("device " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + "), " + String.join(" ", Build.SUPPORTED_ABIS));
        String gameDirectory = new GamePrefs(context).getGameDirectory();
        lines.add("game folder " + (gameDirectory.length() == 0 ? "(default)" : gameDirectory));
        // These are the build's own private preferences. Absent keys read as false or empty, so a
        // device that has never built reports "not asked for" and no error.
        android.content.SharedPreferences build = context.getSharedPreferences("game-build", Context.MODE_PRIVATE);
        String error = build.getString("error", "");
        // With wanted and paused set and the error "disk full", this line reads "game build: asked
        // for, paused, last error: disk full". Any toolchain problem follows after "; tools: ".
        lines.add("game build: " + (build.getBoolean("wanted", false) ? "asked for" : "not asked for")
                + (build.getBoolean("paused", false) ? ", paused" : "")
                + (build.getBoolean("automatic", false) ? ", started by the app" : "")
                + (error == null || error.length() == 0 ? "" : ", last error: " + error)
                + (GameInstaller.toolchainProblem == null ? "" : "; tools: " + GameInstaller.toolchainProblem));
        return lines;
    }

    /** One line of Android's record of how a process ended: when, which process, why. */
    public static String describeExit(android.app.ApplicationExitInfo info) {
        // The array is indexed by ApplicationExitInfo's REASON_ codes, which start at 0, so its
        // order must follow those constants exactly.
        String[] reasons = {"unknown", "exit self", "signaled", "low memory", "crash", "native crash", "not responding",
                "initialization failure", "permission change", "excessive resource usage", "user requested",
                "user stopped", "dependency died", "other", "freezer", "package state change", "package updated"};
        int reason = info.getReason();
        // A code beyond the table, such as a reason added in a later Android release, is shown as
        // "reason N" instead of going out of bounds.
        String why = reason >= 0 && reason < reasons.length ? reasons[reason] : "reason " + reason;
        String description = info.getDescription();
        // The formatter is built on each call. Locale.ROOT keeps the digits and layout the same on
        // every device, giving "<time> <process>: crash (status N), <description>".
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT).format(new java.util.Date(info.getTimestamp()))
                + " " + info.getProcessName() + ": " + why + " (status " + info.getStatus() + ")"
                + (description == null || description.length() == 0 ? "" : ", " + description);
    }

    /**
     * The readable part of a native crash's tombstone (Android's tombstone.proto, read with
     * WireReader): the signal, the abort message, the causes and the crashing thread's backtrace,
     * one a line, indented under the exit's line. A record that is no tombstone throws
     * IllegalStateException.
     */
    public static String decodeTrace(byte[] trace) {
        StringBuilder out = new StringBuilder();
        // The value -1 stays when the tombstone has no tid field, and then no thread key matches.
        long crashingThread = -1;
        // LinkedHashMap keeps threads in the order they were recorded, so the fallback below picks
        // the first thread in the file.
        java.util.Map<Long, byte[]> threads = new java.util.LinkedHashMap<>();
        // Nested messages are read with a new WireReader over the same array, limited to the
        // enclosing field's fieldStart and fieldEnd.
        WireReader tombstone = new WireReader(trace, 0, trace.length);
        while (tombstone.readNextField()) {
            switch (tombstone.fieldNumber) {
                case 6: // tid
                    crashingThread = tombstone.varintValue;
                    break;
                case 10: { // signal_info: number 1, name 2, code 3, code_name 4, has_fault_address 8, fault_address 9
                    WireReader signal = new WireReader(trace, tombstone.fieldStart, tombstone.fieldEnd);
                    // Absent signal fields keep these zero or empty defaults, so a partial record
                    // still prints a line.
                    long number = 0, code = 0, faultAddress = 0;
                    boolean hasFaultAddress = false;
                    String name = "", codeName = "";
                    while (signal.readNextField()) {
                        switch (signal.fieldNumber) {
                            case 1: number = signal.varintValue; break;
                            case 2: name = signal.readString(); break;
                            case 3: code = signal.varintValue; break;
                            case 4: codeName = signal.readString(); break;
                            case 8: hasFaultAddress = signal.varintValue != 0; break;
                            case 9: faultAddress = signal.varintValue; break;
                            default: break;
                        }
                    }
                    // For example, number 11, name SIGSEGV, code 1 and code name SEGV_MAPERR give
                    // "    signal 11 (SIGSEGV), code 1 (SEGV_MAPERR)".
                    out.append("    signal ").append(number).append(" (").append(name).append("), code ").append(code)
                            .append(" (").append(codeName).append(')');
                    // The address is printed only when flagged, because 0 can itself be a real
                    // fault address.
                    if (hasFaultAddress) {
                        out.append(", fault addr 0x").append(Long.toHexString(faultAddress));
                    }
                    out.append('\n');
                    break;
                }
                case 14: // abort_message
                    // Each abort_message field yields its own line.
                    out.append("    Abort message: '").append(tombstone.readString()).append("'\n");
                    break;
                case 15: { // causes: human_readable 1
                    WireReader cause = new WireReader(trace, tombstone.fieldStart, tombstone.fieldEnd);
                    // Only human_readable fields produce output; the other fields of a cause are
                    // skipped.
                    while (cause.readNextField()) {
                        if (cause.fieldNumber == 1) {
                            out.append("    Cause: ").append(cause.readString()).append('\n');
                        }
                    }
                    break;
                }
                case 16: { // threads, a map entry: key 1 (the thread id), value 2 (the Thread)
                    WireReader entry = new WireReader(trace, tombstone.fieldStart, tombstone.fieldEnd);
                    long id = 0;
                    byte[] thread = null;
                    while (entry.readNextField()) {
                        if (entry.fieldNumber == 1) {
                            id = entry.varintValue;
                        } else if (entry.fieldNumber == 2) {
                            // The thread's bytes are copied out so that the second pass can read
                            // them alone, with offsets starting at 0.
                            thread = java.util.Arrays.copyOfRange(trace, entry.fieldStart, entry.fieldEnd);
                        }
                    }
                    // An entry without a value is dropped. A later entry with the same id replaces
                    // the earlier one.
                    if (thread != null) {
                        threads.put(id, thread);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // The crashing thread is preferred, then the first recorded thread. With no threads at
        // all, the backtrace section is left out.
        byte[] thread = threads.containsKey(crashingThread) ? threads.get(crashingThread)
                : threads.isEmpty() ? null : threads.values().iterator().next();
        if (thread != null) {
            // Thread: id 1, name 2, current_backtrace 4 (BacktraceFrame: rel_pc 1, function_name 4,
            // function_offset 5, file_name 6).
            WireReader reader = new WireReader(thread, 0, thread.length);
            StringBuilder frames = new StringBuilder();
            long id = 0;
            String name = "";
            // The frame index counts frames in the order they appear, starting at 0.
            int index = 0;
            while (reader.readNextField()) {
                if (reader.fieldNumber == 1) {
                    id = reader.varintValue;
                } else if (reader.fieldNumber == 2) {
                    name = reader.readString();
                } else if (reader.fieldNumber == 4) {
                    WireReader frame = new WireReader(thread, reader.fieldStart, reader.fieldEnd);
                    long relPc = 0, offset = 0;
                    String function = "", file = "";
                    while (frame.readNextField()) {
                        switch (frame.fieldNumber) {
                            case 1: relPc = frame.varintValue; break;
                            case 4: function = frame.readString(); break;
                            case 5: offset = frame.varintValue; break;
                            case 6: file = frame.readString(); break;
                            default: break;
                        }
                    }
                    // Frame 0 with rel_pc 0x1234 in /lib/libc.so prints "      #00 pc
                    // 0000000000001234  /lib/libc.so"; the pc is padded to 16 hex digits.
                    frames.append(String.format(java.util.Locale.ROOT, "      #%02d pc %016x  %s", index++, relPc, file));
                    // The "(function+offset)" suffix is added only when the frame names a
                    // function, for example " (abort+16)".
                    if (function.length() > 0) {
                        frames.append(" (").append(function).append('+').append(offset).append(')');
                    }
                    frames.append('\n');
                }
            }
            // The header is written after the loop because the id and name fields may come after
            // the frames in the encoding.
            out.append("    backtrace of thread ").append(id).append(" (").append(name).append("):\n").append(frames);
        }
        // A record that yields none of these fields returns an empty string.
        return out.toString();
    }

    /** The folder of the camo packs of the game in gameDirectory. */
    public static File camoDirectory(String gameDirectory) {
        // Joins the path only; nothing is created or checked on disk.
        return new File(gameDirectory, "camos");
    }
}
