package common

/** Build flags of the settings screen's background section. */
object OverlayFlags {
    /**
     * Whether the settings screen shows the background section and its button (SectionClickListener
     * 4, which does nothing). False, so the section stays hidden.
     */
    @JvmField
    val available = false
}
