package com.mw2.recomp;

import core.GameVariant;
import R.GamePrefs;
import android.content.Context;

/**
 * Process-wide gateway to the native game library. At most one title's library is loaded per
 * process.
 */
public final class NativeBridge {
    public static final NativeBridge INSTANCE = new NativeBridge();
    private static GameVariant loadedTitle;
    private static String loadError;
    private static volatile NativeListener listener;
    /**
     * Button bits are combined with OR into the buttons argument of nativePadState. For example, A
     * plus B gives 4096 | 8192 = 12288. Values 1024 and 2048 are not defined here.
     */
    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;

    public static final int START = 16;
    public static final int BACK = 32;
    public static final int L3 = 64;
    public static final int R3 = 128;
    public static final int LB = 256;
    public static final int RB = 512;
    public static final int A = 4096;
    public static final int B = 8192;
    public static final int X = 16384;
    public static final int Y = 32768;
    public static final int TALK = 65536;

    private NativeBridge() {
    }

    public final NativeListener getListener() {
        return listener;
    }

    public static boolean isLoaded() {
        return loadedTitle != null;
    }

    /**
     * Once a title is loaded, later calls never load another library. They return true only when
     * passed that same instance, compared by reference.
     */
    public final synchronized boolean load(GameVariant title) {
        GameVariant current = loadedTitle;
        if (current != null) {
            return current == title;
        }
        try {
            System.loadLibrary(title.libraryName);
            // Set only after loadLibrary succeeds, so isLoaded stays false after a failed attempt.
            loadedTitle = title;
            return true;
        } catch (Throwable th) {
            String it = th.getMessage();
            // Some throwables carry no message, so toString() keeps loadError non-null after a
            // failure.
            if (it == null) {
                it = th.toString();
            }
            loadError = it;
            return false;
        }
    }

    public static String loadError() {
        return loadError;
    }

    /**
     * Overwrites any earlier load error. loadError() then returns this reason.
     */
    public final void noteInitFailure(String reason) {
        loadError = reason;
    }

    public final void setListener(NativeListener value) {
        listener = value;
    }

    /** The variant whose library this process loaded; null before load() succeeded. */
    public final GameVariant title() {
        return loadedTitle;
    }

    /**
     * Every native method here throws UnsatisfiedLinkError until load() has succeeded. Callers
     * check isLoaded() first.
     */
    public final native boolean nativeInit(String dataDir, String cacheDir, String libraryDir, String gameDir, NativeListener nativeListener);

    public final native String nativeLoadGame(String path);

    public final native boolean nativeIsRunning();

    public final native boolean nativeStart(String path, String args);

    public final native void nativeRequestStop();

    public final native void nativeSetPaused(boolean paused);

    public final native void nativeSurfaceChanged(Object surface, int width, int height, float refreshRate);

    public final native void nativeSurfaceDestroyed();

    public final native void nativeTouchState(int pointer, int action, int mask, float x0, float y0, float x1, float y1);

    public final native void nativePadConnected(int pad, boolean connected);

    public final native void nativePadEnabled(boolean enabled);

    public final native void nativePadState(int pad, int buttons, int leftTrigger, int rightTrigger, float leftX, float leftY, float rightX, float rightY);

    public final native void nativeLookDelta(float dx, float dy);

    public final native void nativeLookEnd();

    public final native void nativeLookSettings(float horizontal, float vertical, float acceleration, boolean invertY, float deadZone);

    public final native boolean nativeApplyOption(String key, String value);

    public final native void nativeSetOption(String key, String value);

    public final native void nativeRunConsoleCommand(String command);

    public final native String nativeStatus();

    public final native void nativeStats(float[] out);

    public final native void nativeSetRefreshRate(float hz);

    public final native void nativeLog(boolean error, String message);

    public static native String nativeLogTail();

    public final native String nativeDriverDescription();

    public static native String nativeRendererInfo();

    public static native void nativeSelectDriver(String path, String name);

    public final native boolean nativeGameInstalled(String path);

    public final native String nativeInstall(String source, String dest, boolean link);

    public final native long nativeCopiedFiles(String source, String dest, boolean link);

    public final native String nativeInstallProgress(long[] out);

    public final native void nativeCancelInstall();

    public final native void nativeTrimMemory(int level);

    public final native void nativeRestoreMemory();

    public final native int nativeLanPeers();

    public final native String nativeLanJoinable();

    public final native boolean nativeLanJoinPeer(long peer);

    public final native String nativeApplyTu6(String packagePath, String gameDir);

    public final native void nativeInviteFriends();

    /** The renderer's failure message, or "" while it has none. */
    public final native String nativeRendererFailure();

    /**
     * Fills out with a sample of the picture on screen: [0] the frame number (0 before the first
     * frame), [1] 1 when the game is idle, [2] per thousand of samples unlike their neighbours,
     * [3] per thousand of the ground colour, [4] per thousand unchanged from the last frame, [6]
     * the draws of the frame.
     */
    public final native void nativePictureProbe(int[] out);

    /** The picture was found good: the library stops sampling it. */
    public final native void nativePictureSettled();

    /** The session's figures as key=value lines. */
    public final native String nativeSession();

    /** The run's performance as text lines. */
    public final native String nativePerformance();

    /** The friends who can be invited, one "<hex id>\t<name>" line each. */
    public final native String nativeInvitable();

    /**
     * The launcher process loads the first variant's library, whose natives install the game and
     * report the log, and starts the runtime on the app's folders without a game screen. False
     * when either fails; loadError() then says why.
     */
    public static boolean launcher(Context context) {
        if (!INSTANCE.load(GameVariant.values()[0])) {
            return false;
        }
        String dataDir = context.getFilesDir().getAbsolutePath();
        String gameDir = new GamePrefs(context).getGameDirectory();
        if (!INSTANCE.nativeInit(dataDir, context.getCacheDir().getAbsolutePath(),
                context.getApplicationInfo().nativeLibraryDir, gameDir, null)) {
            INSTANCE.noteInitFailure("the runtime did not start in " + dataDir);
            return false;
        }
        return true;
    }
}
