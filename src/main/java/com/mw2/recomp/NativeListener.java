package com.mw2.recomp;

/**
 * What the game's native library calls back on, from its own threads. The game screen hands it to
 * nativeInit and posts each line to its UI thread.
 */
public interface NativeListener {
    /** A status line: a renderer failure ("GPU lacks", "Failed to", "No Vulkan" ...) or the stats. */
    void onStatus(String line);

    /** The pad rumble the game asks for: 0 stops it, up to 65535 (the game's motor speed). */
    void onRumble(int strength);
}
