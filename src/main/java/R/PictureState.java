/*
 * Adding or reordering constants shifts the ordinals the watchdog compares, so their order must
 * stay as declared.
 */
package R;

/**
 * The verdict on a run's first frames; the watchdog goes by the ordinal. WATCHING: still sampling;
 * GOOD: a picture, the driver works; NOISE and FLAT: the frames are no picture, the driver fails.
 */
public enum PictureState {
    WATCHING,
    GOOD,
    NOISE,
    FLAT
}
