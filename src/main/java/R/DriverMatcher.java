/*
 * Picks the driver library named in a fault's text. The library the run reported loading comes
 * first when the text names it; otherwise the first name the LIBRARY pattern finds is used.
 */
package R;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

/** Finds the graphics driver library that a fault's text names. */
public final class DriverMatcher {
    /** Vulkan and GL driver libraries as they appear in backtraces, e.g. "vulkan.adreno.so". */
    public static final Regex LIBRARY = new Regex("[A-Za-z0-9_.+-]*(vulkan|freedreno|adreno|turnip|mali|GLES|powervr|xclipse)[A-Za-z0-9_.+-]*\\.so");

    private DriverMatcher() {
    }

    /**
     * The library's file name, or null when the text names no driver library. echo is the driver
     * library the run said it loaded; a text naming it wins.
     */
    public static String match(String text, String echo) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        // echo may be a full path; only its file name is looked for in text.
        String echoed = echo == null ? "" : new java.io.File(echo).getName();
        if (!echoed.isEmpty() && text.contains(echoed)) {
            return echoed;
        }
        // Example: text ".../lib64/hw/vulkan.adreno.so" with an echo not in it. The pattern's
        // character class excludes "/", so the match is "vulkan.adreno.so", and getName leaves it
        // unchanged.
        MatchResult found = LIBRARY.find(text, 0);
        return found == null ? null : new java.io.File(found.getValue()).getName();
    }
}
