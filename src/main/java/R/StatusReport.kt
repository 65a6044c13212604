package R

/** What the driver check has to tell the home screen: a notice, and an update if one is offered. */
class StatusReport(
    @JvmField val notice: String?,
    @JvmField val update: UpdateInfo?,
)
