/*
 * Carries one reading of shader start-up progress: done counts toward total, and cached tells
 * whether the shaders are loaded rather than compiled.
 */
package R;

/**
 * The game's start-up work as the library reports it in its stats (slots 19 to 21): shaders done
 * of total, and whether they come from the prepared cache rather than being built now.
 */
public final class BootProgress {
    public final int done;
    public final int total;
    public final boolean cached;

    public BootProgress(int done, int total, boolean cached) {
        this.done = done;
        this.total = total;
        this.cached = cached;
    }
}
