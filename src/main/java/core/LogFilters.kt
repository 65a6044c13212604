package core

import R.CrashReport

/** How the log report reads game.log lines (the rules are CrashReport's). */
object LogFilters {
    /** Markers of the lines that end a run: what follows them is the cause. */
    @JvmField
    val HAZARDS: List<String> = CrashReport.crashMarkers

    /** Addresses, which differ between runs and are masked so that lines group. */
    @JvmField
    val HEX: Regex = CrashReport.addressPattern

    /** The line's level: 'E' error, 'w' warning, 'i' info, 'k'; null for a line without one. */
    @JvmStatic
    fun severity(line: String): Char? = CrashReport.parseLogLevel(line)

    /** The line as the report shows it, cut to 200 characters. */
    @JvmStatic
    fun describe(line: String): String = CrashReport.truncate(line)
}
