package R

/** A driver update the driver check found: its id, name and download size. */
class UpdateInfo(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val sizeBytes: Long,
)
