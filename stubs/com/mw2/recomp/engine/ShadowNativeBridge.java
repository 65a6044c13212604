package com.mw2.recomp.engine;

import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the game's native library (the lib&lt;id&gt;game.so that NativeBridge loads): a
 * Robolectric shadow of NativeBridge's native methods. Robolectric turns System.loadLibrary into a
 * no-op and sends each native call here. It has no renderer: no frame ever reaches a screen. All
 * else it does as asked: it installs the game files from a folder or a disc image, keeps the
 * session, input, options, driver and log state that the calls imply, and reports that state back.
 * The LAN games and friends it hears of are the ones a run gives it (announce, friend).
 * Its state, and NativeBridge's own (the loaded title, the load error, the listener), is the
 * process's: reset() clears both, as a new process starts without them.
 */
@Implements(className = "com.mw2.recomp.NativeBridge")
public class ShadowNativeBridge {
    /** What nativeGameInstalled reads: one "path\tbytes" line per file the install left. */
    static final String INSTALL_RECORD = ".installed";
    private static final int LOG_LINES = 400;

    private static final Object lock = new Object();
    private static final ArrayDeque<String> log = new ArrayDeque<>();
    private static final LinkedHashMap<String, String> options = new LinkedHashMap<>();
    private static volatile Object listener;
    private static String dataDir = "", cacheDir = "", libraryDir = "", gameDir = "";
    private static boolean initialized;
    private static String game = "";
    private static String launchArgs = "";
    private static boolean running, paused;
    private static long resumedAt, playedMs;
    private static boolean surface;
    private static int width, height;
    private static float refreshHz;
    private static int touchPointers;
    private static float touchX, touchY;
    private static int padsConnected;
    private static boolean padEnabled;
    private static final int[] padButtons = new int[4];
    private static float lookYaw, lookPitch;
    private static boolean looking;
    private static float[] lookSettings = new float[0];
    private static boolean lookInvert;
    private static String driverPath = "", driverName = "";
    private static boolean pictureSettled;
    private static int memoryTrim;

    private static volatile boolean installCancel;
    private static volatile long installDone, installTotal;
    private static volatile String installCurrent = "";
    private static final List<String> copiedFiles = new ArrayList<>();

    @Resetter
    public static void reset() {
        synchronized (lock) {
            log.clear();
            options.clear();
            listener = null;
            dataDir = cacheDir = libraryDir = gameDir = "";
            initialized = false;
            game = launchArgs = "";
            running = paused = false;
            resumedAt = playedMs = 0;
            surface = false;
            width = height = 0;
            refreshHz = 0f;
            touchPointers = 0;
            touchX = touchY = 0f;
            padsConnected = 0;
            padEnabled = false;
            java.util.Arrays.fill(padButtons, 0);
            lookYaw = lookPitch = 0f;
            looking = false;
            lookSettings = new float[0];
            lookInvert = false;
            driverPath = driverName = "";
            pictureSettled = false;
            memoryTrim = 0;
            installCancel = false;
            installDone = installTotal = 0;
            installCurrent = "";
            copiedFiles.clear();
            lanGames.clear();
            friends.clear();
        }
        for (String field : new String[]{"loadedTitle", "loadError", "listener"}) {
            try {
                java.lang.reflect.Field f = com.mw2.recomp.NativeBridge.class.getDeclaredField(field);
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void append(String line) {
        synchronized (lock) {
            log.addLast(line);
            while (log.size() > LOG_LINES) {
                log.removeFirst();
            }
        }
    }

    /** Hands a status line to the game screen's NativeListener, if one was given. */
    private static void tell(String line) {
        Object target = listener;
        if (target == null) {
            return;
        }
        try {
            Class<?> type = Class.forName("com.mw2.recomp.NativeListener", false, target.getClass().getClassLoader());
            type.getMethod("onStatus", String.class).invoke(target, line);
        } catch (InvocationTargetException e) {
            append("error: listener: " + e.getCause());
        } catch (ReflectiveOperationException e) {
            append("error: listener: " + e);
        }
    }

    private static long played() {
        return playedMs + (running && !paused ? SystemClock.elapsedRealtime() - resumedAt : 0);
    }

    private static String state() {
        return !initialized ? "idle" : running ? (paused ? "paused" : "running") : game.isEmpty() ? "ready" : "loaded";
    }

    // ---- session ----

    @Implementation
    protected boolean nativeInit(String data, String cache, String library, String gameFolder,
            @ClassName("com.mw2.recomp.NativeListener") Object callback) {
        File folder = new File(data);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            append("error: init: cannot use " + data);
            return false;
        }
        synchronized (lock) {
            dataDir = data;
            cacheDir = cache;
            libraryDir = library == null ? "" : library;
            gameDir = gameFolder == null ? "" : gameFolder;
            listener = callback;
            initialized = true;
        }
        append("init: data " + data + ", game " + gameDir);
        return true;
    }

    /** null when the game at path is installed and is now loaded, else why not. */
    @Implementation
    protected String nativeLoadGame(String path) {
        if (!initialized) {
            return "the runtime is not started";
        }
        if (!nativeGameInstalled(path)) {
            return "no installed game in " + path;
        }
        synchronized (lock) {
            game = path;
        }
        append("load: " + path);
        return null;
    }

    @Implementation
    protected boolean nativeStart(String path, String args) {
        synchronized (lock) {
            if (running || !(game.equals(path) || nativeLoadGame(path) == null)) {
                return false;
            }
            running = true;
            paused = false;
            launchArgs = args == null ? "" : args;
            resumedAt = SystemClock.elapsedRealtime();
            playedMs = 0;
            pictureSettled = false;
        }
        append("start: " + path + (launchArgs.isEmpty() ? "" : " " + launchArgs));
        tell(statusLine());
        return true;
    }

    @Implementation
    protected boolean nativeIsRunning() {
        return running;
    }

    @Implementation
    protected void nativeRequestStop() {
        synchronized (lock) {
            if (!running) {
                return;
            }
            playedMs = played();
            running = false;
            paused = false;
        }
        append("stop: after " + playedMs / 1000 + " s");
    }

    @Implementation
    protected void nativeSetPaused(boolean pause) {
        synchronized (lock) {
            if (!running || paused == pause) {
                return;
            }
            if (pause) {
                playedMs = played();
            } else {
                resumedAt = SystemClock.elapsedRealtime();
            }
            paused = pause;
        }
        append(pause ? "pause" : "resume");
        tell(statusLine());
    }

    @Implementation
    protected void nativeSurfaceChanged(Object view, int w, int h, float refreshRate) {
        synchronized (lock) {
            surface = view != null;
            width = w;
            height = h;
            refreshHz = refreshRate;
        }
        append("surface: " + w + "x" + h + " at " + refreshRate + " Hz");
    }

    @Implementation
    protected void nativeSurfaceDestroyed() {
        synchronized (lock) {
            surface = false;
        }
        append("surface: gone");
    }

    @Implementation
    protected void nativeSetRefreshRate(float hz) {
        refreshHz = hz;
    }

    @Implementation
    protected void nativeTrimMemory(int level) {
        memoryTrim = level;
        append("memory: trim " + level);
    }

    @Implementation
    protected void nativeRestoreMemory() {
        memoryTrim = 0;
        append("memory: restored");
    }

    // ---- input ----

    @Implementation
    protected void nativeTouchState(int pointer, int action, int mask, float x0, float y0, float x1, float y1) {
        synchronized (lock) {
            touchPointers = Integer.bitCount(mask);
            touchX = x0;
            touchY = y0;
        }
    }

    @Implementation
    protected void nativePadConnected(int pad, boolean connected) {
        if (pad < 0 || pad >= padButtons.length) {
            return;
        }
        synchronized (lock) {
            padsConnected = connected ? padsConnected | 1 << pad : padsConnected & ~(1 << pad);
            if (!connected) {
                padButtons[pad] = 0;
            }
        }
        append("pad " + pad + (connected ? ": connected" : ": gone"));
    }

    @Implementation
    protected void nativePadEnabled(boolean enabled) {
        padEnabled = enabled;
    }

    @Implementation
    protected void nativePadState(int pad, int buttons, int leftTrigger, int rightTrigger, float leftX, float leftY, float rightX, float rightY) {
        if (pad >= 0 && pad < padButtons.length) {
            padButtons[pad] = buttons;
        }
    }

    @Implementation
    protected void nativeLookDelta(float dx, float dy) {
        float speedX = lookSettings.length > 0 ? lookSettings[0] : 1f;
        float speedY = lookSettings.length > 1 ? lookSettings[1] : 1f;
        synchronized (lock) {
            looking = true;
            lookYaw += dx * speedX;
            lookPitch += (lookInvert ? -dy : dy) * speedY;
        }
    }

    @Implementation
    protected void nativeLookEnd() {
        looking = false;
    }

    @Implementation
    protected void nativeLookSettings(float horizontal, float vertical, float acceleration, boolean invertY, float deadZone) {
        synchronized (lock) {
            lookSettings = new float[]{horizontal, vertical, acceleration, deadZone};
            lookInvert = invertY;
        }
    }

    // ---- options, console, log ----

    @Implementation
    protected boolean nativeApplyOption(String key, String value) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        String before;
        synchronized (lock) {
            before = options.put(key, value == null ? "" : value);
        }
        append("option: " + key + "=" + value);
        return !String.valueOf(value).equals(before);
    }

    @Implementation
    protected void nativeSetOption(String key, String value) {
        if (key != null && !key.isEmpty()) {
            synchronized (lock) {
                options.put(key, value == null ? "" : value);
            }
        }
    }

    @Implementation
    protected void nativeRunConsoleCommand(String command) {
        append("] " + command);
    }

    @Implementation
    protected void nativeLog(boolean error, String message) {
        append(error ? "error: " + message : message);
    }

    @Implementation
    protected static String nativeLogTail() {
        synchronized (lock) {
            return String.join("\n", log);
        }
    }

    private static String statusLine() {
        return state() + (game.isEmpty() ? "" : " " + new File(game).getName());
    }

    /** The state as key=value lines, the options last. */
    @Implementation
    protected String nativeStatus() {
        StringBuilder out = new StringBuilder();
        synchronized (lock) {
            out.append("state=").append(state()).append('\n');
            out.append("game=").append(game).append('\n');
            out.append("args=").append(launchArgs).append('\n');
            out.append("data=").append(dataDir).append('\n');
            out.append("surface=").append(surface ? width + "x" + height : "none").append('\n');
            out.append("touch=").append(touchPointers).append(touchPointers > 0 ? String.format(Locale.US, " at %.0f,%.0f", touchX, touchY) : "").append('\n');
            out.append("look=").append(String.format(Locale.US, "%.1f,%.1f", lookYaw, lookPitch)).append(looking ? " (moving)" : "").append('\n');
            out.append("pads=").append(Integer.bitCount(padsConnected)).append(padEnabled ? "" : " (off)").append('\n');
            out.append("buttons=").append(Integer.toHexString(padButtons[0])).append('\n');
            out.append("buttons1-3=");
            for (int pad = 1; pad < padButtons.length; pad++) {
                out.append(pad > 1 ? "," : "").append(Integer.toHexString(padButtons[pad]));
            }
            out.append('\n');
            out.append("driver=").append(driverName.isEmpty() ? "system" : driverName).append('\n');
            for (Map.Entry<String, String> e : options.entrySet()) {
                out.append(e.getKey()).append('=').append(e.getValue()).append('\n');
            }
        }
        return out.toString();
    }

    /**
     * Fills what the app reads from out (see PollingTask): no renderer, so nothing is drawn or
     * presented; the render size is the surface's, the refresh rate the one set, and slot 16 the
     * seconds played.
     */
    @Implementation
    protected void nativeStats(float[] out) {
        if (out == null) {
            return;
        }
        java.util.Arrays.fill(out, 0f);
        synchronized (lock) {
            set(out, 2, surface ? width : 0f);
            set(out, 3, surface ? height : 0f);
            set(out, 9, running ? 1f : 0f);
            set(out, 13, refreshHz);
            set(out, 16, played() / 1000f);
            // No graphics chip time was measured.
            set(out, 17, -1f);
        }
    }

    private static void set(float[] out, int index, float value) {
        if (index < out.length) {
            out[index] = value;
        }
    }

    @Implementation
    protected String nativeRendererFailure() {
        String library = driverPath.isEmpty() || driverName.isEmpty() ? "" : driverName;
        if (!library.isEmpty() && !new File(driverPath, library).isFile()) {
            return "Failed to open the driver " + new File(driverPath, library);
        }
        return "";
    }

    @Implementation
    protected void nativePictureProbe(int[] out) {
        if (out == null) {
            return;
        }
        java.util.Arrays.fill(out, 0);
        // [0] stays 0: no frame has been presented. [1] idle: not running, or paused.
        if (out.length > 1) {
            out[1] = running && !paused ? 0 : 1;
        }
    }

    @Implementation
    protected void nativePictureSettled() {
        pictureSettled = true;
        append("picture: settled");
    }

    @Implementation
    protected String nativeSession() {
        StringBuilder out = new StringBuilder();
        synchronized (lock) {
            out.append("played_s=").append(played() / 1000).append('\n');
            out.append("frames=0\n");
            out.append("paused=").append(paused).append('\n');
            out.append("driver=").append(driverName.isEmpty() ? "system" : driverName).append('\n');
            out.append("picture=").append(pictureSettled ? "good" : "unknown").append('\n');
            out.append("memory_trim=").append(memoryTrim).append('\n');
            out.append("options=").append(options.size());
        }
        return out.toString();
    }

    @Implementation
    protected String nativePerformance() {
        long seconds = played() / 1000;
        return String.format(Locale.US, "played: %d s, %s; frames: 0 (no renderer)\nsurface: %s at %.0f Hz\n",
                seconds, state(), surface ? width + "x" + height : "none", refreshHz);
    }

    @Implementation
    protected static String nativeRendererInfo() {
        String gpu = driverName.isEmpty() ? "system driver" : driverName;
        return gpu + "|no renderer|none";
    }

    @Implementation
    protected String nativeDriverDescription() {
        return driverName.isEmpty() ? "the system driver" : driverName + " in " + driverPath;
    }

    @Implementation
    protected static void nativeSelectDriver(String path, String name) {
        synchronized (lock) {
            driverPath = path == null ? "" : path;
            driverName = name == null ? "" : name;
        }
        append("driver: " + (driverName.isEmpty() ? "system" : new File(driverPath, driverName).getPath()));
    }

    // ---- LAN: the games and friends a run gives it ----

    private static final LinkedHashMap<String, String> lanGames = new LinkedHashMap<>();
    private static final List<String> friends = new ArrayList<>();

    /** A game heard on the LAN: its id as its announcement carries it (lower-case hex) and its name. */
    public static void announce(String id, String name) {
        synchronized (lock) {
            lanGames.put(id, name);
        }
    }

    /** A friend the player can invite. */
    public static void friend(String name) {
        synchronized (lock) {
            friends.add(name);
        }
    }

    @Implementation
    protected int nativeLanPeers() {
        synchronized (lock) {
            return lanGames.size();
        }
    }

    /** One "<hex id>\t<name>" line per game heard. */
    @Implementation
    protected String nativeLanJoinable() {
        StringBuilder lines = new StringBuilder();
        synchronized (lock) {
            for (Map.Entry<String, String> game : lanGames.entrySet()) {
                lines.append(game.getKey()).append('\t').append(game.getValue()).append('\n');
            }
        }
        return lines.toString();
    }

    /** Joins a game heard on the LAN; refuses an id that no game carries. */
    @Implementation
    protected boolean nativeLanJoinPeer(long peer) {
        String id = Long.toHexString(peer);
        String name;
        synchronized (lock) {
            name = lanGames.get(id);
        }
        append(name == null ? "lan: no peer " + id : "lan: joined " + id + " " + name);
        return name != null;
    }

    /** One line per friend. */
    @Implementation
    protected String nativeInvitable() {
        synchronized (lock) {
            return String.join("\n", friends);
        }
    }

    @Implementation
    protected void nativeInviteFriends() {
        synchronized (lock) {
            for (String name : friends) {
                append("lan: invite sent to " + name);
            }
            if (friends.isEmpty()) {
                append("lan: nobody to invite");
            }
        }
    }

    // ---- install ----

    /**
     * Copies (or, from a folder, links) the game files of source, a folder or a disc image, into
     * dest; null when done, else why not. Progress is read meanwhile through nativeInstallProgress.
     */
    @Implementation
    protected String nativeInstall(String source, String dest, boolean link) {
        File from = new File(source);
        File to = new File(dest);
        synchronized (lock) {
            installCancel = false;
            installDone = 0;
            installTotal = 0;
            installCurrent = "";
            copiedFiles.clear();
        }
        if (!from.exists()) {
            return "nothing to install at " + source;
        }
        if (!to.isDirectory() && !to.mkdirs()) {
            return "cannot create " + dest;
        }
        StringBuilder record = new StringBuilder();
        try {
            if (from.isDirectory()) {
                List<String> names = new ArrayList<>();
                listFiles(from, "", names);
                long total = 0;
                for (String name : names) {
                    total += new File(from, name).length();
                }
                installTotal = total;
                for (String name : names) {
                    File in = new File(from, name);
                    File out = new File(to, name);
                    installCurrent = name;
                    out.getParentFile().mkdirs();
                    if (link && linkFile(in, out)) {
                        installDone += in.length();
                    } else {
                        try (InputStream stream = new FileInputStream(in)) {
                            copy(stream, out, true);
                        }
                        synchronized (lock) {
                            copiedFiles.add(name);
                        }
                    }
                    record.append(name).append('\t').append(in.length()).append('\n');
                }
            } else {
                try (FileChannel channel = FileChannel.open(from.toPath(), StandardOpenOption.READ)) {
                    Map<String, long[]> files = discFiles(channel);
                    long total = 0;
                    for (long[] entry : files.values()) {
                        total += entry[1];
                    }
                    installTotal = total;
                    for (Map.Entry<String, long[]> entry : files.entrySet()) {
                        String name = entry.getKey();
                        installCurrent = name;
                        File out = new File(to, name);
                        out.getParentFile().mkdirs();
                        long[] at = entry.getValue();
                        channel.position(at[0]);
                        copy(new BoundedStream(Channels.newInputStream(channel), at[1]), out, true);
                        synchronized (lock) {
                            copiedFiles.add(name);
                        }
                        record.append(name).append('\t').append(at[1]).append('\n');
                    }
                }
            }
            Files.write(new File(to, INSTALL_RECORD).toPath(), record.toString().getBytes(StandardCharsets.UTF_8));
        } catch (CancelledException e) {
            append("install: cancelled at " + installCurrent);
            return "the install was cancelled";
        } catch (IOException e) {
            append("error: install: " + e.getMessage());
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
        installCurrent = "";
        append("install: " + (installTotal / 1024) + " KiB from " + source + " to " + dest + (link ? " (linked)" : ""));
        return null;
    }

    private static void listFiles(File folder, String prefix, List<String> out) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child, prefix + child.getName() + "/", out);
            } else if (child.isFile()) {
                out.add(prefix + child.getName());
            }
        }
    }

    private static boolean linkFile(File in, File out) {
        try {
            Files.deleteIfExists(out.toPath());
            Files.createSymbolicLink(out.toPath(), in.getAbsoluteFile().toPath());
            return true;
        } catch (IOException | UnsupportedOperationException e) {
            return false;
        }
    }

    /** The disc's files, as the app's own reader (R.XisoReader) lists them. */
    private static Map<String, long[]> discFiles(FileChannel channel) throws IOException {
        return new R.XisoReader(channel).files();
    }

    /**
     * Writes through a .part file, so a cancelled or failed copy leaves no half file behind. An
     * install's copy counts its bytes and stops when the install is cancelled.
     */
    private static void copy(InputStream in, File out, boolean install) throws IOException {
        File part = new File(out.getPath() + ".part");
        try (OutputStream stream = new FileOutputStream(part)) {
            byte[] buffer = new byte[1 << 16];
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (install && installCancel) {
                    throw new CancelledException();
                }
                stream.write(buffer, 0, n);
                if (install) {
                    installDone += n;
                }
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        Files.deleteIfExists(out.toPath());
        if (!part.renameTo(out)) {
            throw new IOException("cannot write " + out);
        }
    }

    /** out[0] done bytes, out[1] total bytes; returns the file being copied. */
    @Implementation
    protected String nativeInstallProgress(long[] out) {
        if (out != null && out.length >= 2) {
            out[0] = installDone;
            out[1] = installTotal;
        }
        return installCurrent;
    }

    @Implementation
    protected void nativeCancelInstall() {
        installCancel = true;
    }

    /**
     * The bytes of the files that the last install from source into dest copied (link false) or
     * linked (link true), as they stand in dest now.
     */
    @Implementation
    protected long nativeCopiedFiles(String source, String dest, boolean link) {
        File to = new File(dest);
        List<String> names = new ArrayList<>();
        for (String line : readRecord(to)) {
            names.add(line.substring(0, line.indexOf('\t')));
        }
        long bytes = 0;
        for (String name : names) {
            File file = new File(to, name);
            boolean linked = Files.isSymbolicLink(file.toPath());
            if (file.isFile() && linked == link && (link || new File(source).isFile() || new File(source, name).isFile())) {
                bytes += file.length();
            }
        }
        return bytes;
    }

    private static List<String> readRecord(File dest) {
        List<String> lines = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(new File(dest, INSTALL_RECORD).toPath(), StandardCharsets.UTF_8)) {
                if (line.indexOf('\t') > 0) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            // No record: nothing was installed here.
        }
        return lines;
    }

    /** True when every file the install recorded in path is there with its size. */
    @Implementation
    protected boolean nativeGameInstalled(String path) {
        File folder = new File(path);
        List<String> lines = readRecord(folder);
        if (lines.isEmpty()) {
            return false;
        }
        for (String line : lines) {
            int tab = line.indexOf('\t');
            File file = new File(folder, line.substring(0, tab));
            if (!file.isFile() || file.length() != Long.parseLong(line.substring(tab + 1).trim())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the title update package to the installed game: only when the package file is there,
     * is a LIVE/PIRS/CON package and the game is installed. null when applied, else why not.
     */
    @Implementation
    protected String nativeApplyTu6(String packagePath, String gameFolder) {
        File pkg = new File(packagePath);
        if (!pkg.isFile()) {
            return "the update package is missing: " + packagePath;
        }
        byte[] magic = new byte[4];
        try (InputStream in = new FileInputStream(pkg)) {
            if (in.read(magic) != 4) {
                return "the update package is cut short";
            }
        } catch (IOException e) {
            return "cannot read the update package: " + e.getMessage();
        }
        String kind = new String(magic, StandardCharsets.US_ASCII);
        if (!kind.equals("LIVE") && !kind.equals("PIRS") && !kind.equals("CON ")) {
            return "this is not an update package";
        }
        if (!nativeGameInstalled(gameFolder)) {
            return "no installed game in " + gameFolder;
        }
        try (InputStream in = new FileInputStream(pkg)) {
            File update = new File(new File(gameFolder, "update"), pkg.getName());
            update.getParentFile().mkdirs();
            copy(in, update, false);
        } catch (IOException e) {
            return "cannot apply the update: " + e.getMessage();
        }
        append("tu6: applied " + pkg.getName() + " to " + gameFolder);
        return null;
    }

    private static final class CancelledException extends IOException {
    }

    /** Reads at most length bytes of a stream. */
    private static final class BoundedStream extends InputStream {
        private final InputStream in;
        private long left;

        BoundedStream(InputStream in, long length) {
            this.in = in;
            this.left = length;
        }

        @Override
        public int read() throws IOException {
            if (left <= 0) {
                return -1;
            }
            int b = in.read();
            if (b >= 0) {
                left--;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (left <= 0) {
                return -1;
            }
            int n = in.read(b, off, (int) Math.min(len, left));
            if (n > 0) {
                left -= n;
            }
            return n;
        }
    }
}
