package R

/**
 * Where the game build stands: one snapshot, replaced as a whole whenever the build moves on
 * (GameBuilder.status). [phase] follows [Stage]'s order, which GameStatus's progress bands use;
 * [label] names the library being worked on. During COMPILE [threads] compile jobs run,
 * [etaSeconds] is the estimate left (-1 while unknown), [throttleReason] tells why fewer jobs run
 * than there are cores ("memory", "heat" or "") and [temperature] is the battery's in °C.
 */
class StatusInfo(
    @JvmField val running: Boolean = false,
    @JvmField val phase: Stage = Stage.IDLE,
    @JvmField val label: String = "",
    @JvmField val done: Int = 0,
    @JvmField val total: Int = 0,
    @JvmField val threads: Int = 0,
    @JvmField val etaSeconds: Long = -1L,
    @JvmField val throttleReason: String = "",
    @JvmField val temperature: Float = 0f,
)
