/*
 * Six stages, declared in order from IDLE through LINK.
 */
package R;

public enum Stage {
    IDLE,
    PREPARE,
    TOOLCHAIN,
    RECOMPILE,
    COMPILE,
    LINK;
}
