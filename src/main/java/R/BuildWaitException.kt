package R

import core.HaltReason

/** A build the app started cannot run now, for [reason]. */
class BuildWaitException(@JvmField val reason: HaltReason) : Exception(reason.name)
