/*
 * Builds the report by merging two flat string maps at the top level and nesting the game's
 * entries one level down. It returns the JSON text, not the object.
 */
package R

import org.json.JSONObject

/** One game session's statistics report, a line of the send queue. */
object PerfReport {
    /**
     * The report as one line of JSON: the session's device info, the build, and the game's
     * entries (game, mode, settings, frame statistics). Null when the entries name no game:
     * the session recorded nothing worth sending.
     */
    @JvmStatic
    fun format(sessionInfo: Map<String, String>, buildInfo: Map<String, String>, entries: Map<String, String>): String? {
        if (entries["game"].isNullOrEmpty()) return null
        val report = JSONObject()
        // On a key present in both maps, buildInfo's value wins. A device or build key named
        // "session" is later replaced by the nested entries.
        for ((key, value) in sessionInfo + buildInfo) report.put(key, value)
        val stats = JSONObject()
        for ((key, value) in entries) stats.put(key, value)
        report.put("session", stats)
        return report.toString()
    }
}
