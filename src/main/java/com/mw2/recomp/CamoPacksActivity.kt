/*
 * Builds the camo pack screen from the pack folders under BuildState.camoDirectory, their
 * pack.json files and the bundled catalogue. refreshList reads the disk again into packs and
 * versions, and refresh redraws both lists from those and from selection. Work runs on threads
 * behind a non-cancelable dialog and reports back through showResult, which clears the download
 * checks and reads the disk again. importPack writes one pack from a list of entries, refusing any
 * path that leaves the pack's folder before anything is deleted.
 */
package com.mw2.recomp

import R.ActionEntry
import R.BuildState
import R.CamoCheckListener
import R.CamoFolder
import R.CamoImportTask
import R.CamoLongClickListener
import R.CamoPack
import R.GamePrefs
import R.Options
import R.Pack
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import core.FileScanner
import app.launcher.task.TaskRunnable
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Locale
import java.util.zip.ZipFile

/**
 * The camo pack manager. It lists the packs installed in the game folder's camos/ (one folder
 * each, described by its pack.json) with a switch to turn each on or off and one to animate it,
 * offers the packs of the download catalogue (assets/camo-packs.json) that are not installed in
 * the catalogue's version, downloads the checked ones (TaskRunnable 1), and imports packs from
 * picked zips or loose files (CamoImportTask). The on/off and animate choices are kept in
 * camos/options.json.
 */
class CamoPacksActivity : AppCompatActivity() {
    /**
     * Set in onCreate before any list is built or task started.
     */
    lateinit var gameDirectory: String

    /** The player's choices: packs turned off ("off") and packs that animate ("animate"). */
    @JvmField
    val selection = Options()

    /** The installed packs, in folder order, and the version each pack.json names. */
    val packs = ArrayList<Pack>()
    /**
     * Maps folder name to version; it holds "" when pack.json is missing, unreadable or names
     * none.
     */
    val versions = HashMap<String, String>()

    /** The catalogue, and the ids the player checked for download. */
    val catalogue = ArrayList<CamoPack>()
    /**
     * Survives refresh, so redrawing the list keeps the player's checks.
     */
    val checkedForDownload = HashSet<String>()

    /**
     * Registered as a field initializer, as the Activity Result API requires before the activity
     * starts; an empty pick does nothing.
     */
    val importLauncher = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isNotEmpty()) startImport(uris)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camo_packs)
        title = getString(R.string.camo_packs_title)
        gameDirectory = GamePrefs(this).getGameDirectory().ifEmpty {
            // The game folder setup uses when none was chosen.
            File(getExternalFilesDir(null) ?: filesDir, "game").absolutePath
        }
        // Copied item by item because selection is a val and cannot be reassigned.
        val saved = loadOptions(gameDirectory)
        selection.off.addAll(saved.off)
        selection.animate.addAll(saved.animate)
        selection.animateGold = saved.animateGold
        // A missing asset gives "", which readCatalogue turns into an empty list, so nothing is
        // offered.
        catalogue.addAll(readCatalogue(assetText("camo-packs.json")))
        findViewById<Button>(R.id.camoDownloadBtn).setOnClickListener { startDownload() }
        findViewById<Button>(R.id.camoImportBtn).setOnClickListener { importLauncher.launch(arrayOf("*/*")) }
        refreshList()
    }

    /** Reads the installed packs again and rebuilds the lists. */
    fun refreshList() {
        packs.clear()
        versions.clear()
        // Only subfolders count, in name order; a missing camos folder gives an empty list rather
        // than null.
        val folders = BuildState.camoDirectory(gameDirectory).listFiles()?.filter { it.isDirectory }?.sortedBy { it.name } ?: emptyList()
        for (folder in folders) {
            // A folder without a readable pack.json still shows, named after its folder and with
            // no version.
            val manifest = try {
                JSONObject(File(folder, "pack.json").readText())
            } catch (e: Exception) {
                JSONObject()
            }
            packs.add(readPack(folder.name, manifest))
            versions[folder.name] = manifest.optString("version", "")
        }
        refresh()
    }

    /** Rebuilds both lists from the packs and choices already read. */
    fun refresh() {
        val installedList = findViewById<LinearLayout>(R.id.camoInstalledList)
        // Rows are rebuilt from scratch each time, so every listener holds the current Pack.
        installedList.removeAllViews()
        for (pack in packs) {
            val row = LinearLayout(this)
            row.orientation = LinearLayout.HORIZONTAL
            val on = CheckBox(this)
            on.text = if (pack.author.isEmpty()) pack.name else getString(R.string.camo_packs_by, pack.name, pack.author)
            // A pack is on unless its id is in the off set, so a newly installed pack starts on.
            on.isChecked = !selection.off.contains(pack.packId)
            on.setOnCheckedChangeListener(CamoCheckListener(this, pack, 1))
            row.addView(on, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f))
            val animate = CheckBox(this)
            animate.setText(R.string.camo_packs_animate)
            animate.isChecked = selection.animate.contains(pack.packId)
            // A pack that is off has nothing to animate.
            animate.isEnabled = on.isChecked
            animate.setOnCheckedChangeListener(CamoCheckListener(this, pack, 0))
            row.addView(animate)
            row.setOnLongClickListener(CamoLongClickListener(this, pack))
            on.setOnLongClickListener(CamoLongClickListener(this, pack))
            installedList.addView(row)
        }
        findViewById<TextView>(R.id.camoInstalledEmpty).visibility = if (packs.isEmpty()) View.VISIBLE else View.GONE

        val availableList = findViewById<LinearLayout>(R.id.camoAvailableList)
        availableList.removeAllViews()
        // An installed "1.0" against a catalogue "1.1" is offered as an update. A pack that is not
        // installed has no version entry, so it is always offered.
        for (pack in catalogue) {
            // A pack installed in the catalogue's version is not offered again.
            if (versions[pack.id] == pack.version) continue
            val box = CheckBox(this)
            box.text = getString(R.string.camo_packs_offer, pack.name, pack.version)
            box.isChecked = checkedForDownload.contains(pack.id)
            // Attached after isChecked is set, so restoring the check does not fire it.
            box.setOnCheckedChangeListener { _, checked ->
                if (checked) checkedForDownload.add(pack.id) else checkedForDownload.remove(pack.id)
            }
            availableList.addView(box)
        }
    }

    /** The catalogue packs checked for download that are still offered. */
    fun selectedPacks(): List<CamoPack> =
        catalogue.filter { checkedForDownload.contains(it.id) && versions[it.id] != it.version }

    fun startDownload() {
        // With nothing checked, no dialog is shown and no thread is started.
        if (selectedPacks().isEmpty()) return
        // The progress dialog is shown on the UI thread before the worker starts, and then handed
        // to it.
        Thread(TaskRunnable(this, 1, showProgress())).start()
    }

    /** Sorts the picked documents into zips (one pack each) and loose files (one pack together). */
    fun startImport(uris: List<Uri>) {
        val names = ArrayList<String>()
        val zips = ArrayList<Int>()
        val loose = ArrayList<Int>()
        for ((index, uri) in uris.withIndex()) {
            val name = displayName(uri)
            names.add(name)
            // Only the .zip extension decides, in any case. names keeps every name in pick order,
            // so the indexes in zips and loose line up with uris.
            if (name.lowercase(Locale.ROOT).endsWith(".zip")) zips.add(index) else loose.add(index)
        }
        Thread(CamoImportTask(this, zips, uris, names, loose, getString(R.string.camo_packs_loose_name), showProgress())).start()
    }

    /**
     * Both buttons are disabled while a task runs, so no second task can start until hideProgress
     * turns them back on.
     */
    private fun showProgress(): AlertDialog {
        findViewById<ProgressBar>(R.id.camoProgress).visibility = View.VISIBLE
        findViewById<Button>(R.id.camoDownloadBtn).isEnabled = false
        findViewById<Button>(R.id.camoImportBtn).isEnabled = false
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.camo_packs_title)
        builder.setMessage(R.string.camo_packs_working)
        // Back or an outside tap cannot hide it while the work goes on.
        builder.setCancelable(false)
        return builder.show()
    }

    fun hideProgress() {
        findViewById<ProgressBar>(R.id.camoProgress).visibility = View.GONE
        findViewById<Button>(R.id.camoDownloadBtn).isEnabled = true
        findViewById<Button>(R.id.camoImportBtn).isEnabled = true
    }

    fun showMessage(title: String, message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(R.string.ok, null)
        builder.show()
    }

    /** Shows what a download or an import did; the lists then show the packs as they are now. */
    fun showResult(title: String, text: String) {
        // Cleared before reading the disk again, so finished downloads do not stay checked.
        checkedForDownload.clear()
        refreshList()
        showMessage(title, text)
    }

    /**
     * Writes one pack into camos/<id>/ and returns the line the result shows. The id is the one
     * the pack's pack.json names, else [name] made safe as a folder name. Files are taken
     * relative to the folder that holds pack.json; a file that would land outside the pack's
     * folder is refused. The folder is replaced as a whole, pack.json written last. A pack
     * without pack.json gets one naming it [sidecarName] (or [name]). The version and, where
     * pack.json has none, the name come from the catalogue's entry for the id.
     */
    fun importPack(entries: List<*>, name: String, catalogueJson: String, sidecarName: String): String {
        // Each item must be an ActionEntry, or the cast throws before anything is written.
        val files = entries.map { it as ActionEntry }
        // The first pack.json found is used, at the top or in any subfolder.
        val manifestEntry = files.firstOrNull { it.name == "pack.json" || it.name.endsWith("/pack.json") }
        // Everything before pack.json becomes the root: "tigers/pack.json" gives "tigers/".
        // Without a manifest the root is the top.
        val prefix = manifestEntry?.name?.removeSuffix("pack.json") ?: ""
        // Invalid JSON throws here, before the installed pack is touched.
        val manifest = manifestEntry?.let { JSONObject(String(it.read(), Charsets.UTF_8)) }
        val baseName = name.replace(Regex("(?i)\\.zip$"), "")
        // An empty id in pack.json counts as none: "Tigers.ZIP" with no manifest id gives
        // "tigers".
        val id = safeId(manifest?.optString("id", "")?.ifEmpty { null } ?: baseName)
        val listed = readCatalogue(catalogueJson).firstOrNull { it.id == id }
        // The name is taken from pack.json, then the catalogue, then the sidecar name, then the
        // file's base name.
        val packName = manifest?.optString("name", "")?.ifEmpty { null } ?: listed?.name ?: sidecarName.ifEmpty { baseName }
        val version = manifest?.optString("version", "")?.ifEmpty { null } ?: listed?.version ?: ""

        val dest = File(BuildState.camoDirectory(gameDirectory), id)
        // The trailing separator stops a sibling such as camos/tigers2 from passing the check for
        // camos/tigers.
        val destPath = dest.canonicalPath + File.separator
        // Only entries under the root are kept, leaving out directory entries and pack.json
        // itself, which is written from the parsed object.
        val outputs = files.filter { it !== manifestEntry && it.name.startsWith(prefix) && !it.name.endsWith("/") }
            .map { it to File(dest, it.name.removePrefix(prefix)) }
        // Checked before anything is written, so a refused pack leaves the installed one as it is.
        for ((entry, out) in outputs) {
            // canonicalPath resolves ".." and links, so an entry such as "../other/x.png" is
            // refused.
            if (!out.canonicalPath.startsWith(destPath)) {
                throw IllegalStateException(getString(R.string.camo_packs_outside, entry.name))
            }
        }
        // Everything is removed first, so files a new version drops do not linger.
        dest.deleteRecursively()
        dest.mkdirs()
        for ((entry, out) in outputs) {
            // Creates subfolders for nested entries such as "textures/a.png".
            out.parentFile?.mkdirs()
            out.writeBytes(entry.read())
        }
        // Either way the id is overwritten with the folder's id, so folder and manifest always
        // agree.
        val packJson = manifest ?: JSONObject().put("name", packName)
        packJson.put("id", id)
        File(dest, "pack.json").writeText(packJson.toString())
        return getString(R.string.camo_packs_installed, packName, version)
    }

    /**
     * Any read failure gives "" rather than failing onCreate.
     */
    private fun assetText(name: String): String = try {
        assets.open(name).use { String(it.readBytes(), Charsets.UTF_8) }
    } catch (e: Exception) {
        ""
    }

    /**
     * Falls back to the URI's last segment after its last '/', then to the whole URI string.
     */
    private fun displayName(uri: Uri): String =
        FileScanner.documentName(this, uri) ?: uri.lastPathSegment?.substringAfterLast('/') ?: uri.toString()

    companion object {
        @JvmField
        val FLAGS = 0

        /** The files of a picked zip, each read only when it is written. */
        @JvmStatic
        fun readPackEntries(zip: ZipFile): List<ActionEntry> =
            zip.entries().toList().filter { !it.isDirectory }.map { entry ->
                ActionEntry(entry.name) { zip.getInputStream(entry).use { it.readBytes() } }
            }

        /** The packs of the catalogue text, {"packs": [{id, name, version, url, sha256}, ...]}. */
        @JvmStatic
        fun readCatalogue(text: String): List<CamoPack> {
            val list = try {
                // Text that is not JSON, or that has no "packs" array, gives an empty list.
                JSONObject(text).optJSONArray("packs") ?: JSONArray()
            } catch (e: Exception) {
                JSONArray()
            }
            return (0 until list.length()).map { list.getJSONObject(it) }.map {
                // id, url and sha256 are required, so a catalogue entry missing one throws out of
                // readCatalogue. The id is made safe so it matches folder names, and the name
                // defaults to the raw id.
                CamoPack(safeId(it.getString("id")), it.optString("name", it.getString("id")), it.optString("version", ""),
                    it.getString("url"), it.getString("sha256"))
            }
        }

        /** The pack in [folderName], as its pack.json describes it. */
        @JvmStatic
        fun readPack(folderName: String, manifest: JSONObject): Pack {
            val camos = ArrayList<CamoFolder>()
            val folders = manifest.optJSONArray("camos") ?: JSONArray()
            for (i in 0 until folders.length()) {
                val folder = folders.getJSONObject(i)
                val names = HashMap<String, String>()
                val namesJson = folder.optJSONObject("names") ?: JSONObject()
                for (key in namesJson.keys()) names[key] = namesJson.getString(key)
                // A camo without "order" takes its array index; "folder" is required.
                camos.add(CamoFolder(folder.optInt("order", i), folder.getString("folder"), folder.optString("title", ""), names))
            }
            val previews = ArrayList<String>()
            val previewsJson = manifest.optJSONArray("previews") ?: JSONArray()
            for (i in 0 until previewsJson.length()) previews.add(previewsJson.getString(i))
            return Pack(folderName, manifest.optString("name", folderName), manifest.optString("author", ""),
                manifest.optString("url", ""), camos, previews, manifest.optBoolean("gold", false), manifest.optBoolean("bundled", false))
        }

        /** A pack id as a folder name: letters, digits, '-', '_' and '.', never "." or "..". */
        @JvmStatic
        fun safeId(id: String): String {
            // " My Pack!" trims to "My Pack!", which gives "my-pack-": every character that is not
            // allowed becomes '-'.
            val safe = id.trim().lowercase(Locale.ROOT).map { if (it.isLetterOrDigit() || it in "-_.") it else '-' }.joinToString("")
            // "" and "..." both become "pack".
            return if (safe.isEmpty() || safe.all { it == '.' }) "pack" else safe
        }

        /** The choices stored for the game in [gameDirectory]; none when the file is missing. */
        @JvmStatic
        fun loadOptions(gameDirectory: String): Options {
            val options = Options()
            try {
                // A failure part way through keeps the entries read before it.
                val json = JSONObject(File(BuildState.camoDirectory(gameDirectory), "options.json").readText())
                val off = json.optJSONArray("off") ?: JSONArray()
                for (i in 0 until off.length()) options.off.add(off.getString(i))
                val animate = json.optJSONArray("animate") ?: JSONArray()
                for (i in 0 until animate.length()) options.animate.add(animate.getString(i))
                options.animateGold = json.optBoolean("animateGold", false)
            } catch (e: Exception) {
                // No choices stored yet.
            }
            return options
        }
    }
}
