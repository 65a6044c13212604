/*
 * Fetches up to ten releases from the GitHub API and finds the first non-draft release with an
 * asset for the current channel and tu variant. It compares that release's version code with the
 * installed one and, if the release is newer and its tag is not the stored seenUpdateTag, posts a
 * ChangelogDialogRunner to the UI thread. invoke swallows every error and, when showErrorOnFailure
 * is set, posts MainActivityTask(a, 1) whenever no update was shown.
 */
package R

import android.os.Build
import com.mw2.recomp.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fetches GitHub releases, compares versionCode, shows changelog.
 */
class UpdateChecker(
    private val activity: MainActivity,
    private val showErrorOnFailure: Boolean,
) : () -> Unit {

    /**
     * A name must contain the channel, and whether it contains "tu6" must agree with tu; with
     * channel "mw3" and tu "tu0", "mw3-tu6.apk" fails while "mw3.apk" passes.
     */
    private fun matchesAsset(name: String, channel: String, tu: String): Boolean {
        if (!name.contains(channel, ignoreCase = true)) return false
        return name.contains("tu6", ignoreCase = true) == (tu == "tu6")
    }

    private fun checkForUpdate(main: MainActivity): Boolean {
        val conn = URL("https://api.github.com/repos/example-user/aw-recomp/releases?per_page=10")
            .openConnection() as HttpURLConnection
        conn.connectTimeout = 15000
        conn.readTimeout = 15000
        conn.setRequestProperty("Accept", "application/vnd.github+json")
        // A non-200 response counts as no update, and the connection is closed before returning.
        if (conn.responseCode != 200) return false.also { conn.disconnect() }
        val json = conn.inputStream.bufferedReader().use { it.readText() }
        val releases = JSONArray(json)
        // The first true GameMode flag decides the channel; only when none is set does
        // main.gameMode choose between multiplayer and campaign.
        val channel = when {
            GameMode.isMw3 -> "mw3"
            GameMode.isCod4 -> "cod4-recomp"
            GameMode.isAw -> "aw-recomp"
            GameMode.isMw2 -> "mw2-recomp"
            main.gameMode == GameMode.MULTIPLAYER -> "multiplayer"
            else -> "campaign"
        }
        val tu = if (main.usesTu6()) "tu6" else "tu0"
        for (i in 0 until releases.length()) {
            val rel = releases.getJSONObject(i)
            if (rel.optBoolean("draft", false)) continue
            val assets = rel.optJSONArray("assets") ?: continue
            var hasApk = false
            for (j in 0 until assets.length()) {
                if (matchesAsset(assets.getJSONObject(j).optString("name"), channel, tu)) { hasApk = true; break }
            }
            if (!hasApk) continue
            val tag = rel.optString("tag_name")
            val bodyStr = rel.optString("body")
            val match = Pattern.compile("APK versionCode:\\s*(\\d+)").matcher(bodyStr)
            // An "APK versionCode: N" line in the body takes priority; if it is absent or N does
            // not fit in an Int, versionCodeFromTag(tag) is used instead.
            val remoteVer = if (match.find()) match.group(1)?.toIntOrNull() ?: ReleaseVersions.versionCodeFromTag(tag) else ReleaseVersions.versionCodeFromTag(tag)
            val pi = main.packageManager.getPackageInfo(main.packageName, 0)
            val localVer = if (Build.VERSION.SDK_INT >= 28) pi.longVersionCode.toInt() else @Suppress("DEPRECATION") pi.versionCode
            // Only the first matching release is judged: if it is not newer, has no tag or was
            // already seen, the method returns false without looking at older releases.
            if (remoteVer <= localVer || tag.isEmpty()) return false
            if (tag == (main.prefs.sharedPrefs().getString("seenUpdateTag", "") ?: "")) return false
            val url = rel.optString("html_url")
            var apkUrl: String
            apkUrl = ""
            val assetList = ArrayList<JSONObject>()
            var j = 0
            while (j < assets.length()) {
                assetList.add(assets.getJSONObject(j))
                j++
            }
            for (ar in assetList) {
                val nm = ar.optString("name")
                // The link also needs the .apk suffix, so apkUrl stays empty when only non-APK
                // assets matched.
                if (nm.endsWith(".apk", ignoreCase = true) && matchesAsset(nm, channel, tu)) {
                    apkUrl = ar.optString("browser_download_url")
                    break
                }
            }
            val changelog = rel.optString("body")
            try {
                main.runOnUiThread(ChangelogDialogRunner(main, tag, url, apkUrl, changelog, localVer, remoteVer))
            } catch (e: Throwable) {}
            return true
        }
        return false
    }

    override fun invoke() {
        var gotUpdate = false
        try {
            gotUpdate = checkForUpdate(main = activity)
        } catch (e: Throwable) {}
        if (showErrorOnFailure && !gotUpdate) {
            val a = activity
            a.runOnUiThread(MainActivityTask(a, 1))
        }
    }
}
