/*
 * Derives a version code from a tag's digits alone, keeping no state.
 */
package R

/** Version codes of the app's releases. */
object ReleaseVersions {
    /**
     * The version code a release tag stands for when its notes give none: "v1.4.2" is 10402
     * (major, minor and patch, two digits each); a tag without a number is 0.
     */
    @JvmStatic
    fun versionCodeFromTag(tag: String): Int {
        // Only the first three digit runs count, and a run too long for an Int counts as 0:
        // "v2.10" gives [2, 10], so 21000.
        val parts = Regex("\\d+").findAll(tag).map { it.value.toIntOrNull() ?: 0 }.take(3).toList()
        if (parts.isEmpty()) return 0
        return parts.getOrElse(0) { 0 } * 10000 + parts.getOrElse(1) { 0 } * 100 + parts.getOrElse(2) { 0 }
    }
}
