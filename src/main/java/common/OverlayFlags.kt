package common

/** Build flags of the settings screen's background section. */
object OverlayFlags {
    /**
     * Whether the settings screen shows the background section and its button. Nothing in the
     * code says what the button opens in this build, so the section stays hidden.
     */
    @JvmField
    val available = false
}
