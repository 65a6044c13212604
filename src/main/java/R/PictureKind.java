/*
 * Reordering these constants changes what the watchdog reads, since it works by their ordinals.
 */
package R;

/**
 * What one sample of the first frames shows; the watchdog goes by the ordinal. IDLE: the game is
 * idle and draws nothing; FLAT: idle but drawing, one colour; SPECKLE: noise; PICTURE: a picture.
 */
public enum PictureKind {
    IDLE,
    FLAT,
    SPECKLE,
    PICTURE
}
