/*
 * Drives the launcher screen from start to game launch. onCreate binds the views, wires numbered
 * click handlers, shows any stored crash log, loads the native side and starts background checks.
 * onResume restarts the status poller and the background scans, then calls refreshUi. refreshUi is
 * the hub: from prefs, GameStatus and DlcManager it decides which buttons show, how the six-slot
 * column is weighted, what the play button and status line say, and whether to auto-launch once.
 * nativeReady gates launching, and hasAutoLaunched and setupOpened are saved across recreation so
 * one-time actions stay one-time. Play requests go through selectVariant, then launchVariant, then
 * GameVariant.startGame.
 */
package com.mw2.recomp

import android.app.ActivityManager
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.Display
import android.view.InputDevice
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.activity.result.contract.ActivityResultContracts
import R.BuildStatusTask
import R.BuildState
import R.ContentManager
import core.PerfHealthAction as ContextTask
import core.CrashDialogListener
import core.DebugLog
import androidx.appcompat.app.AlertDialog
import R.MainActivityCallable
import R.DisplayChangeListener
import R.LaunchMode as DlcManager
import R.DownloadReceiver as DownloadCompleteReceiver
import core.DriverAutoTask
import core.FileScanner
import core.FileTask
import R.GameBuilder
import R.GamePrefs
import R.GameStatus
import core.GameVariant
import R.PackageLister
import R.CrashReport
import R.GameInstaller
import R.LogQueueStore
import R.LogTask
import R.PrefCheckListener as MainCheckedListener
import R.MainMenuClickListener as MainClickListener
import core.MainDialogListener
import R.PadWarningListener
import core.PathChecks
import R.MainActivityRunnable as ResumeRunnable
import R.RuntimeInfoSupplier
import core.SettingsInitializer
import core.SetupStage
import io.avm.runtime.Bootstrap
import app.tasks.PollingTask as StatusPoller
import results.SetupResultCallback
import H.PayloadHolder as FileScan
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Launcher screen: shows install state, the play button and the extra
 * buttons, and starts the selected game variant.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Created in onCreate before any other method reads it. Like every lateinit view below, it
     * must not be touched before onCreate has assigned it.
     */
    lateinit var prefs: GamePrefs
    lateinit var status: TextView
    lateinit var footer: TextView
    lateinit var play: Button
    lateinit var groupPlay: ViewGroup
    lateinit var groupExtras: ViewGroup
    lateinit var secondButton: Button
    lateinit var botsButton: Button
    lateinit var zombiesButton: Button
    lateinit var dlcButton: Button
    lateinit var packLevelsButton: Button
    lateinit var repairButton: Button
    lateinit var modsButton: Button
    lateinit var tu6Button: Button
    lateinit var updatesButton: Button
    lateinit var quitButton: Button
    lateinit var detailTitle: TextView
    lateinit var detailText: TextView
    lateinit var versionTag: TextView
    lateinit var directLaunchSwitch: SwitchCompat
    /**
     * Disc image path that refreshUi picks while nothing is installed, or null. selectVariant
     * passes it to InstallActivity and sets auto_start from whether it is present.
     */
    var initialPath: String? = null
    /**
     * Scan result that pickLocalImage reads. While it is null, only the fixed candidate files are
     * considered.
     */
    var discFiles: FileScan? = null
    /**
     * Makes sure the disc-search thread starts at most once per activity instance.
     */
    var discSearchStarted = false
    @Volatile var lastCheckTime = 0L
    /**
     * Edition label set in onCreate. currentStatusText shows it lowercased.
     */
    var versionLabel = ""
    /**
     * When true, onResume rewrites detailText with currentStatusText.
     */
    var showingDetail = false
    /**
     * Saved in the instance state, so setup opens on its own at most once, even across recreation.
     */
    var setupOpened = false
    /**
     * Result of NativeBridge.launcher in onCreate. While false, launchVariant returns at once and
     * refreshUi only shows the load error.
     */
    @JvmField
    var nativeReady = false
    /**
     * Saved in the instance state. Once true, refreshUi never auto-launches again in this task.
     */
    var hasAutoLaunched = false
    lateinit var displayNotice: TextView
    /**
     * Download URL held until onResume sees that package installs are allowed. It is cleared
     * before use, so it is tried only once.
     */
    var pendingInstallUrl: String? = null
    /**
     * Keeps checkDriverUpdate to a single driver-auto thread per instance.
     */
    var driverUpdateStarted = false
    var contextHolder: AppCompatActivity? = null
    var legacyFlag = false

    var selectedButton: Button? = null

    /** Set by the play button before it selects the variant to start. */
    var launchRequested = false

    /** The text the text dialog shows, for its copy and share buttons. */
    var shownText = ""

    /** Which disc art the backdrop shows (0: none). */
    @JvmField
    var artId = 0L

    /** Whether a build of the game libraries was wanted at the status poller's last look. */
    @JvmField
    var buildWanted = false

    /** Driver check state (StartupTask mode 1): a check is out, the last update announced, the open rescue dialog. */
    @JvmField
    var launchingDriver = false
    @JvmField
    var announcedUpdateId: String? = null
    @JvmField
    var pendingDialog: android.app.Dialog? = null

    /**
     * Registered while the activity is being constructed, because registerForActivityResult must
     * be called before the activity reaches STARTED.
     */
    val setupLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SetupResultCallback(4, this))

    /**
     * Needs at least one variant, since first() throws on an empty list.
     */
    val defaultVariant: GameVariant = GameVariant.variants.first()

    // Builds with only one variant have no alternate.
    val alternateVariant: GameVariant? = GameVariant.variants.getOrNull(1)

    /**
     * Main-thread handler for the status poller, the resume runnable and display callbacks.
     * onDestroy clears everything posted to it.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    val displayListener = DisplayChangeListener(this, 1)

    /**
     * Id returned by DownloadManager.enqueue, or -1 before any download has been queued.
     */
    var downloadId = -1L
    val downloadReceiver = DownloadCompleteReceiver(1, this)

    var lastNotice = ""

    /**
     * Posted 2 s after each resume and removed on pause.
     */
    val statusRunnable = StatusPoller(6, this)

    /**
     * Keeps exactly one button highlighted. The previous selection goes back to a transparent
     * background with light text before the new one gets the selected drawable and dark text.
     */
    fun selectButton(button: Button) {
        selectedButton?.setBackgroundColor(0)
        selectedButton?.setTextColor(0xFFE8EAED.toInt())
        selectedButton = button
        button.setBackgroundResource(R.drawable.btn_selected)
        button.setTextColor(0xFF101828.toInt())
    }

    /** Warns when the display runs below the frame limit although a faster mode exists. */
    fun showRefreshNotice() {
        // The notice only shows when the current rate misses the limit by more than 3% and some
        // supported mode would meet it. Example: limit 60 gives needed 58.2. At 59.94 Hz the
        // notice is hidden. At 50 Hz, with a 60 Hz mode available, it shows 50.
        val target = prefs.fpsLimit
        val display = currentDisplay()
        var rate: Float? = null
        if (display != null) {
            val current = display.mode.refreshRate
            val needed = target * 0.97f
            if (!(current >= needed) && display.supportedModes.any { it.refreshRate >= needed }) {
                rate = current
            }
        }
        // No display, a rate that is fast enough, or no faster mode all hide the notice.
        if (rate == null) {
            displayNotice.visibility = View.GONE
            return
        }
        // The current rate is rounded to a whole number for the message.
        var text = getString(2131689660, Math.round(rate), target)
        // On devices from one manufacturer, an extra sentence is appended to the notice.
        if (Build.MANUFACTURER.equals("AYN", ignoreCase = true)) {
            text = text + " " + getString(2131689659)
        }
        displayNotice.text = text
        displayNotice.visibility = View.VISIBLE
    }

    /**
     * Queues the update into the public Downloads folder under a name that depends on the variant,
     * with a notification on completion. If anything fails, the releases page opens in a browser
     * instead. If that also fails, nothing happens.
     */
    fun downloadUpdate(url: String) {
        try {
            val dm = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            val req = DownloadManager.Request(Uri.parse(url))
                .setTitle(getString(2131689508))
                .setDescription(getString(2131690206))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // setAllowedOverMetered lets the download run on mobile data too.
            downloadId = dm.enqueue(
                req.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    if (GameVariant.isMw3) "mw3-update.apk" else "mw2-update.apk"
                ).setAllowedOverMetered(true)
            )
            Toast.makeText(this, 2131690207, Toast.LENGTH_SHORT).show()
        } catch (_: Throwable) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://downloads.example/releases")))
            } catch (_: Throwable) {}
        }
    }

    /**
     * Starts a variant. With two or more physical controllers connected the
     * player is asked once before the game starts.
     */
    fun launchVariant(game: GameVariant, singlePlayer: String = "", mode: String = "") {
        // Launching without the native side returns silently.
        if (!nativeReady) return
        // The game must be both installed and readable. Otherwise the detail panel explains why,
        // and nothing starts.
        if (!PathChecks.isInstalled(this, game) || !PathChecks.isReadable(this, game.id)) {
            showDetail(getString(2131689617),
                getString(2131689618))
            return
        }
        // Only launches without a mode run the controller check.
        if (mode.isEmpty()) {
            val preferences = prefs.prefs
            // The warning keeps appearing until seenPadWarning is stored. Nothing in this method
            // stores it.
            val seenPadWarning = preferences.getBoolean("seenPadWarning", false)
            if (!seenPadWarning) {
                var pads = 0
                // Counts non-virtual devices whose sources contain every bit of SOURCE_JOYSTICK or
                // of SOURCE_GAMEPAD. Example: a pad reporting GAMEPAD plus DPAD counts once.
                for (id in InputDevice.getDeviceIds()) {
                    val device = InputDevice.getDevice(id) ?: continue
                    if (device.isVirtual) continue
                    val sources = device.sources
                    if ((sources and InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK ||
                        (sources and InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    ) pads++
                }
                // With two or more pads the dialog replaces the launch. The positive and neutral
                // buttons carry the game and singlePlayer with choices 0 and 1, and the negative
                // button just closes.
                if (pads >= 2) {
                    val dialog = AlertDialog.Builder(this)
                    dialog.setTitle(2131690132)
                    dialog.setMessage(2131690133)
                    dialog.setPositiveButton(2131689981, PadWarningListener(this, game, singlePlayer, 0))
                    dialog.setNegativeButton(2131689616, null)
                    dialog.setNeutralButton(2131689699, PadWarningListener(this, game, singlePlayer, 1))
                    dialog.show()
                    return
                }
            }
        }
        GameVariant.startGame(this, game, singlePlayer, mode)
    }

    /** Opens a web page; without a browser nothing happens. */
    fun openUrl(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: Throwable) {}
    }

    /** Opens the release page of an update. */
    fun openUpdate(tag: String) {
        // Uri.encode escapes the tag, so "v1 beta" becomes "v1%20beta" in the path.
        openUrl(getReleaseUrl() + "/tag/" + Uri.encode(tag))
    }

    /** Moves the window to the display mode the frame limit needs, and updates the notice. */
    fun applyDisplayMode() {
        // Order matters: the window mode is changed first, so the notice then checks the mode that
        // results.
        FileScanner.applyDisplay(window, currentDisplay(), prefs.fpsLimit)
        showRefreshNotice()
    }

    /**
     * Runs at most once per instance. Later calls with other flags do nothing, so the first
     * caller's flags win.
     */
    fun checkDriverUpdate(autoLaunch: Boolean = false, autoInstall: Boolean = false) {
        if (!driverUpdateStarted) {
            driverUpdateStarted = true
            thread(isDaemon = true, name = "driver-auto", block = DriverAutoTask(this, autoLaunch, autoInstall))
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        Toast.makeText(this, "APKVISION.ORG", Toast.LENGTH_SHORT).show()
        Bootstrap.start(this)
        // Bootstrap.start runs before super.onCreate.
        super.onCreate(savedInstanceState)
        // Keep auto-launch and setup from firing again after a recreate.
        hasAutoLaunched = savedInstanceState?.getBoolean("hasAutoLaunched") ?: false
        setupOpened = savedInstanceState?.getBoolean("setupOpened") ?: false
        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_main)

        prefs = GamePrefs(this)
        // Migration runs right after prefs is created and before anything reads a setting.
        SettingsInitializer(this).migrate(prefs)

        status = findViewById(R.id.statusText)
        footer = findViewById(R.id.footerText)
        play = findViewById(R.id.playButton)
        groupPlay = findViewById(R.id.groupPlay)
        groupExtras = findViewById(R.id.groupExtras)
        secondButton = findViewById(R.id.secondButton)
        botsButton = findViewById(R.id.botsButton)
        zombiesButton = findViewById(R.id.zombiesButton)
        dlcButton = findViewById(R.id.dlcButton)
        packLevelsButton = findViewById(R.id.packLevelsButton)
        repairButton = findViewById(R.id.repairButton)
        modsButton = findViewById(R.id.modsButton)
        tu6Button = findViewById(R.id.tu6Button)
        updatesButton = findViewById(R.id.updatesButton)
        quitButton = findViewById(R.id.quitButton)
        detailTitle = findViewById(R.id.detailTitle)
        detailText = findViewById(R.id.detailText)
        versionTag = findViewById(R.id.versionTag)
        directLaunchSwitch = findViewById(R.id.directLaunchSwitch)
        displayNotice = findViewById(R.id.displayNotice)
        // The display listener is tied to the main handler, so its callbacks run on the UI thread.
        // onDestroy removes it.
        val displayManager = getSystemService(DisplayManager::class.java)!!
        displayManager.registerDisplayListener(displayListener, mainHandler)

        // Version line: app version, version code, image type and game edition.
        try {
            val pi = packageManager.getPackageInfo(packageName, 0)
            val nameVer = pi.versionName ?: ""
            // longVersionCode exists from API 28 and is truncated to Int here. Older releases use
            // the deprecated versionCode, which is why the method suppresses deprecation.
            val vcode = if (Build.VERSION.SDK_INT >= 28) pi.longVersionCode.toInt() else pi.versionCode
            val imgType = "tu0".uppercase(Locale.ROOT)
            // Only builds that are neither isMw3 nor either disc build tell the tu6 label from the
            // plain disc label. All others show the generic disc label.
            val gameLabel = if (!GameVariant.isMw3 && !GameVariant.isDiscBuild && !GameVariant.isDiscBuildAlt) {
                if (isTu6Build()) "TITLE UPDATE 6" else "DISC VERSION 1.0.557"
            } else {
                "DISC VERSION"
            }
            versionLabel = gameLabel
            versionTag.text = "$nameVer · vcode $vcode · $imgType · $gameLabel"
        } catch (_: Throwable) {}

        // tu6 packages relabel the button. The isMw3 and isMw3Alt builds hide it entirely.
        if (isTu6Build()) {
            tu6Button.text = getString(2131689764)
        }
        if (GameVariant.isMw3 || GameVariant.isMw3Alt) {
            tu6Button.visibility = View.GONE
        }

        // autoLaunch defaults to true when never stored.
        directLaunchSwitch.isChecked = prefs.prefs.getBoolean("autoLaunch", true)
        directLaunchSwitch.setOnCheckedChangeListener(MainCheckedListener(this, 1))
        // Each listener gets the number of the action it performs. Number 10 is not wired on this
        // screen.
        play.setOnClickListener(MainClickListener(this, 1))
        secondButton.setOnClickListener(MainClickListener(this, 2))
        zombiesButton.setOnClickListener(MainClickListener(this, 3))
        dlcButton.setOnClickListener(MainClickListener(this, 4))
        packLevelsButton.setOnClickListener(MainClickListener(this, 5))
        botsButton.setOnClickListener(MainClickListener(this, 6))
        repairButton.setOnClickListener(MainClickListener(this, 7))
        findViewById<Button>(2131296379).setOnClickListener(MainClickListener(this, 8))
        findViewById<Button>(2131296548).setOnClickListener(MainClickListener(this, 9))
        findViewById<Button>(2131296459).setOnClickListener(MainClickListener(this, 11))
        findViewById<Button>(2131296407).setOnClickListener(MainClickListener(this, 12))
        findViewById<Button>(2131296401).setOnClickListener(MainClickListener(this, 13))
        modsButton.setOnClickListener(MainClickListener(this, 14))
        tu6Button.setOnClickListener(MainClickListener(this, 15))
        updatesButton.setOnClickListener(MainClickListener(this, 16))
        quitButton.setOnClickListener(MainClickListener(this, 0))

        // Both crash logs are joined. If either holds text, the dialog shows the first 4000
        // characters of the joined text.
        val crash = DebugLog.readLog(this, "last-crash-game.txt") + DebugLog.readLog(this, DebugLog.launcherCrashFile())
        if (crash.isNotEmpty()) {
            val dialog = AlertDialog.Builder(this)
            dialog.setTitle(2131689867)
            dialog.setMessage(crash.take(4000))
            dialog.setPositiveButton(2131689629, MainDialogListener(this, 1))
            dialog.setNeutralButton(2131690116, CrashDialogListener(this, crash, 0))
            dialog.show()
        }

        // The native side loads after the crash dialog is built, so a stored crash is still shown
        // if loading fails.
        nativeReady = NativeBridge.launcher(this)
        DebugLog.install(this)

        val filter = IntentFilter("android.intent.action.DOWNLOAD_COMPLETE")
        // From API 33 a runtime receiver needs an export flag. RECEIVER_EXPORTED lets the system
        // download broadcast reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED) else registerReceiver(downloadReceiver, filter)

        // An empty game directory falls back to "game" under external app files, or internal files
        // when external storage is unavailable.
        val bundleGamePath = prefs.gameDirectory
            .takeIf { it.isNotEmpty() }
            ?: File(getExternalFilesDir(null) ?: filesDir, "game").absolutePath
        val bundleDir = File(bundleGamePath)

        thread(isDaemon = true, name = "old-saves", block = FileTask(3, bundleDir))
        // The update check runs off the main thread, with a mode value of 2.
        thread(isDaemon = true, name = "update-check") { BuildStatusTask(this, false, 2)() }
    }

    override fun onDestroy() {
        // Drops every pending runnable, so none runs against a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null)
        getSystemService(DisplayManager::class.java)!!.unregisterDisplayListener(displayListener)
        // unregisterReceiver throws if the receiver is not registered. That case is swallowed.
        try { unregisterReceiver(downloadReceiver) } catch (_: Throwable) {}
        super.onDestroy()
    }

    /** Stops the status poller while the activity is in the background. */
    override fun onPause() {
        mainHandler.removeCallbacks(statusRunnable)
        super.onPause()
    }

    /**
     * Activity.display exists from API 30. Older releases use the deprecated
     * windowManager.defaultDisplay.
     */
    fun currentDisplay(): Display? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) display
        else @Suppress("DEPRECATION") windowManager.defaultDisplay

    override fun onResume() {
        super.onResume()

        val supplier = RuntimeInfoSupplier(2)
        val ctx = applicationContext
        // Unlike the other threads here, game-update is not a daemon.
        thread(name = "game-update", block = ContextTask(ctx, 9, supplier))

        if (LogQueueStore.reportUrl != null) {
            val appContext = applicationContext
            // perf choice 2 never sends reports. Choice 0 sends only once the "played" marker
            // exists. Any other value always sends. Nothing is sent without a report URL.
            val perfChoice = appContext.getSharedPreferences("perf", Context.MODE_PRIVATE).getInt("choice", 0)
            if (perfChoice != 2 && (perfChoice != 0 || File(LogQueueStore.dir(appContext), "played").isFile)) {
                thread(isDaemon = true, name = "perf-reports", block = { LogTask(perfChoice, appContext, this)() })
            }
        }
        // Removing before posting keeps a repeated resume from queueing two pollers.
        mainHandler.removeCallbacks(statusRunnable)
        mainHandler.postDelayed(statusRunnable, 2000L)

        // Same fallback directory as in onCreate, so disc art is looked up where the game would
        // be.
        val artDir = prefs.gameDirectory.ifEmpty {
            File(getExternalFilesDir(null) ?: filesDir, "game").absolutePath
        }
        thread(isDaemon = true, name = "disc-art", block = ContextTask(this, 11, File(artDir)))

        // Look for a disc image once while nothing is installed.
        if (!GameStatus.enabled) {
            val discDir = prefs.gameDirectory
            // Searches only when the stored directory holds no game and no search has started yet.
            if (!defaultVariant.matchesPath(discDir) && !discSearchStarted) {
                discSearchStarted = true
                thread(isDaemon = true, name = "disc-search") { MainActivityCallable(this, 1).invoke() }
            }
        }

        // refreshUi runs before the driver check, so the screen shows current state before the
        // driver-auto thread starts.
        refreshUi()
        checkDriverUpdate()

        // This applies the display mode without refreshing the notice. ResumeRunnable follows 1.5
        // s later.
        FileScanner.applyDisplay(window, currentDisplay(), prefs.fpsLimit)
        mainHandler.postDelayed(ResumeRunnable(this, 0), 1500L)
        if (showingDetail) {
            detailText.text = currentStatusText()
        }
        // Continue a download that waited for the install permission.
        val url = pendingInstallUrl
        if (url != null) {
            pendingInstallUrl = null
            // Without install permission the URL is dropped, not kept for a later resume.
            if (packageManager.canRequestPackageInstalls()) downloadUpdate(url)
        }
    }

    /**
     * Keeps the one-time auto-launch and setup guards across recreation. onCreate reads them back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("hasAutoLaunched", hasAutoLaunched)
        outState.putBoolean("setupOpened", setupOpened)
    }

    /**
     * Reads the packed Vulkan version feature: major from bits 22 and up, minor from bits 12–21.
     * Example: 0x403000 gives major 1 and minor 3, so "Vulkan 1.3". A missing feature leaves 0 and
     * "No Vulkan".
     */
    fun getGpuDescription(): String {
        var version = 0
        packageManager.systemAvailableFeatures.firstOrNull { it.name == "android.hardware.vulkan.version" }
            ?.let { version = it.version }
        val vkMajor = version shr 22
        val vkMinor = version shr 12 and 0x3FF
        val vulkan = if (version > 0) "Vulkan $vkMajor.$vkMinor" else "No Vulkan"
        return "${Build.MANUFACTURER} ${Build.MODEL} ($vulkan), Android ${Build.VERSION.RELEASE}"
    }

    fun isTu6Build(): Boolean =
        packageName.endsWith(".tu6")

    /** Play button label: first line full size, second line smaller. */
    fun setPlayLabel(main: String, ad: String) {
        val span = SpannableString("$main\n$ad")
        span.setSpan(RelativeSizeSpan(0.6f), main.length + 1, span.length, 0)
        play.text = span
    }

    /**
     * Ready means the game path matches and no setup is pending. A ready game goes to the DLC
     * screen instead of launching when DlcManager is enabled and its flag is set, it has entries,
     * or the libraries are unbuilt. An unready game goes to setup when GameStatus is enabled, and
     * to the installer otherwise.
     */
    fun selectVariant(game: GameVariant) {
        val ready = game.matchesPath(prefs.gameDirectory) &&
            !GameVariant.needsSetup(prefs.gameDirectory, prefs.driverLibrary)
        if (ready && DlcManager.enabled &&
            (DlcManager.flag || DlcManager.list.isNotEmpty() || !GameStatus.librariesBuilt(this))) {
            startActivity(Intent(this, DlcActivity::class.java))
            return
        }
        if (ready) {
            launchVariant(game)
        } else if (GameStatus.enabled) {
            setupLauncher.launch(Intent(this, SetupActivity::class.java))
        } else {
            startActivity(Intent(this, InstallActivity::class.java).apply {
                putExtra("title", game.name)
                initialPath?.let { putExtra("initial_path", it) }
                // auto_start is true exactly when an initial path was passed.
                putExtra("auto_start", initialPath != null)
            })
        }
    }

    /** Package and label of the sibling build, if it is installed. */
    fun findSecondaryLaunch(): Pair<String, String>? {
        val mw3Main = GameVariant.isMw3
        val primary = defaultVariant
        val pkg = if (mw3Main) {
            "com.mw3.recomp"
        } else {
            val base = packageName.removeSuffix(".tu6")
            base.substringBeforeLast('.') + (if (primary == GameVariant.MULTIPLAYER) ".sp" else ".mp") +
                (if (!isTu6Build()) "" else ".tu6")
        }
        val label = getString(2131689868, getString(if (primary == GameVariant.MULTIPLAYER) 2131689953 else 2131689954))
        var result: Pair<String, String>? = null
        try {
            // No launch intent means the sibling is missing or has no launcher entry, so the
            // result is null. Exceptions also end in null.
            if (packageManager.getLaunchIntentForPackage(pkg) == null) return null
            result = Pair(pkg, label)
        } catch (_: Throwable) {}
        return result
    }

    /**
     * Shows the edition and path when the default variant is installed. Otherwise it repeats the
     * status line as it stands.
     */
    fun currentStatusText(): String {
        val gamePath = prefs.gameDirectory
        return if (defaultVariant.matchesPath(gamePath))
            getString(2131689982, versionLabel.lowercase(Locale.ROOT), gamePath)
        else
            status.text.toString()
    }

    /**
     * Rebuilds the whole screen from current state. It is called on every resume and from outside.
     */
    fun refreshUi() {
        // Without the native side, only the error status, a disabled play button and the footer
        // are set. Everything else stays as it was.
        if (!nativeReady) {
            status.text = getString(2131690140,
                NativeBridge.loadError() ?: getString(2131690186))
            play.isEnabled = false
            footer.text = getString(2131689774, getGpuDescription(), getString(2131689738), "e1068a5", "2026-11-29")
            return
        }

        var gamePath = prefs.gameDirectory
        // An empty stored path adopts the default directory, and persists it, when the game is
        // found there.
        if (gamePath.isEmpty()) {
            val defaultDir = File(getExternalFilesDir(null) ?: filesDir, "game")
            if (defaultVariant.matchesPath(defaultDir.absolutePath)) {
                gamePath = defaultDir.absolutePath
                prefs.setGameDirectory(gamePath)
            }
        }
        val installed = defaultVariant.matchesPath(gamePath)
        // The second button shows either the alternate variant or an installed sibling package,
        // and is hidden when neither exists.
        if (alternateVariant != null) {
            secondButton.visibility = View.VISIBLE
            secondButton.text = getString(2131690168)
        } else {
            val sendTo = findSecondaryLaunch()
            if (sendTo == null) {
                secondButton.visibility = View.GONE
            } else {
                secondButton.visibility = View.VISIBLE
                secondButton.text = sendTo.second
            }
        }
        updateBotsButton()
        // DlcManager is initialised before its list and hasZombies are read below.
        DlcManager.initialize(this)
        dlcButton.visibility = if (installed) View.VISIBLE else View.GONE
        val dlcCount = DlcManager.list.size
        dlcButton.text = if (dlcCount == 0) getString(2131689757)
                         else getString(2131689758, dlcCount)
        zombiesButton.visibility = if (DlcManager.hasZombies && installed) View.VISIBLE else View.GONE
        val campaign = GameVariant.CAMPAIGN
        val showPackLevels = installed && campaign.isAvailable() && campaign.matchesPath(gamePath) &&
            PackageLister.listMissions(this).isNotEmpty()
        packLevelsButton.visibility = if (showPackLevels) View.VISIBLE else View.GONE

        // Spread the free slots of a six-slot column over the play button and spacers.
        val playCount = countVisibleButtons(groupPlay)
        val extrasCount = countVisibleButtons(groupExtras)
        val free = 6 - playCount - extrasCount
        val spare = (if (free < 0) 0 else free).toFloat()
        val spacerWeight = (spare - 1f).coerceAtLeast(0f) / 2f
        setLayoutWeight(play, (if (spare > 1f) 1f else spare) + 2.4f)
        setLayoutWeight(groupPlay, if (playCount == 0) 0f else playCount + 0.4f)
        setLayoutWeight(findViewById<View>(2131296424), spacerWeight)
        setLayoutWeight(groupExtras, if (extrasCount != 0) extrasCount + 0.4f else 0f)
        setLayoutWeight(findViewById<View>(2131296425), spacerWeight)

        val launchReady: Boolean
        // In setup mode, only stage DLC or DONE counts as ready. INVISIBLE keeps the groups' space
        // in the layout while they are hidden.
        if (GameStatus.enabled) {
            val stage = GameStatus.getStatus(this)
            val ready = stage == SetupStage.DLC || stage == SetupStage.DONE

            val extras = if (ready) View.VISIBLE else View.INVISIBLE
            groupPlay.visibility = extras
            groupExtras.visibility = extras

            if (ready) {
                // setupFinished is written once, on the first ready refresh.
                if (!prefs.prefs.getBoolean("setupFinished", false)) {
                    prefs.prefs.edit().putBoolean("setupFinished", true).apply()
                }
                play.isEnabled = true
                setPlayLabel("\u25b6  " + getString(2131689983), getString(2131690167))
                status.text = getString(2131690141)
                launchReady = true
            } else {
                updatePlayButton(stage)
                // Setup opens on its own only if it never finished and has not been opened yet.
                if (!prefs.prefs.getBoolean("setupFinished", false) && !setupOpened) {
                    setupOpened = true
                    setupLauncher.launch(Intent(this, SetupActivity::class.java))
                }
                launchReady = false
            }
        } else {
            // With nothing installed, the stored chosenImage is tried first, and a resolvable path
            // is recorded with GameInstaller. An empty or unresolvable entry falls back to
            // pickLocalImage. When installed, image stays null, so initialPath is cleared.
            var image: String? = null
            if (!installed) {
                image = prefs.prefs.getString("chosenImage", "") ?: ""
                if (image.isNotEmpty()) {
                    val resolved = FileScanner.resolvePath(this, image)
                    if (resolved != null) {
                        GameInstaller.recordPath(resolved)
                    } else {
                        image = null
                    }
                } else {
                    image = null
                }
                if (image == null) {
                    image = pickLocalImage()
                }
            }
            initialPath = image
            // A missing disc image disables play and takes priority in the status line.
            val discPath = GameStatus.findMissingImage(this)
            val needsDlc = installed && discPath == null && DlcManager.enabled &&
                (DlcManager.flag || DlcManager.list.isNotEmpty() || !GameStatus.librariesBuilt(this))
            play.isEnabled = discPath == null
            // Label priority: install when the game is missing, then the DLC step, then plain
            // play.
            play.text = getString(when {
                !installed -> 2131689843
                needsDlc -> 2131689695
                else -> 2131689983
            })
            status.text = when {
                !installed -> getString(2131690144)
                discPath != null -> getString(2131690138,
                    FileScanner.displayPath(this, discPath).substringAfterLast('/'))
                needsDlc && DlcManager.enabled && (DlcManager.flag || DlcManager.list.isNotEmpty()) ->
                    getString(2131690148)
                needsDlc ->
                    getString(if (ContentManager.hasDlc(this)) 2131689532 else 2131689784)
                else -> getString(2131690142)
            }
            // Auto-launch and the direct-launch switch need an installed game, no missing image
            // and no pending DLC step.
            launchReady = installed && discPath == null && !needsDlc
        }

        directLaunchSwitch.visibility = if (launchReady) View.VISIBLE else View.GONE

        if (launchReady) {
            // Auto-launch happens at most once. It uses the last variant FileScanner reports if
            // that variant matches the game path, and the default variant otherwise. The early
            // return skips the driver and footer updates.
            if (prefs.prefs.getBoolean("autoLaunch", true) && !hasAutoLaunched) {
                hasAutoLaunched = true
                val lastVariant = FileScanner.resolveVariant(this).first
                launchVariant(if (!lastVariant.matchesPath(gamePath)) defaultVariant else lastVariant)
                return
            }
        }
        // A refresh that is not ready also spends the auto-launch, so a later ready state will not
        // start the game by itself.
        if (!launchReady) hasAutoLaunched = true

        val driverDir = prefs.driverDirectory
        val driverLib = prefs.prefs.getString("driverLibrary", "") ?: ""
        // The stored driver is used only if both parts are set and the file exists. Otherwise the
        // native side is given empty values. Native errors are ignored in both cases.
        if (driverDir.isNotEmpty() && driverLib.isNotEmpty() &&
            File(driverDir, driverLib).exists()) {
            try { NativeBridge.nativeSelectDriver(driverDir, driverLib) } catch (_: Throwable) {}
        } else {
            if (driverDir.isNotEmpty()) {
                // The stored driver is gone; forget it.
                prefs.setDriverDirectory("")
                prefs.setDriverLibrary("")
            }
            try { NativeBridge.nativeSelectDriver("", "") } catch (_: Throwable) {}
        }

        // The footer names the driver directory, or a default label when none is stored.
        footer.text = getString(
            2131689774,
            getGpuDescription(),
            prefs.driverDirectory.let { if (it.isEmpty()) getString(2131689738) else File(it).name },
            "e1068a5", "2026-11-29"
        )
    }

    /** Disc image from the scan or from the known download locations. */
    private fun pickLocalImage(): String? {
        val multiplayer = GameVariant.MULTIPLAYER.isAvailable()
        val candidates = when {
            GameVariant.isBo3 -> {
                val ext = getExternalFilesDir(null)
                listOf(File("/sdcard/Download/bo3.iso"),
                       File("/sdcard/Download/Call of Duty - Black Ops III (USA, Europe) (En,Fr,De,Es,It,Pt,Pl,Ru).iso"),
                       File(ext ?: filesDir, "bo3.iso"))
            }
            GameVariant.isMw3 -> {
                val ext = getExternalFilesDir(null)
                listOf(File("/sdcard/Download/mw3.iso"),
                       File("/sdcard/Download/Call of Duty - Modern Warfare 3.iso"),
                       File("/sdcard/Download/Call of Duty - Modern Warfare 3 (USA, Europe).iso"),
                       File(ext ?: filesDir, "mw3.iso"))
            }
            multiplayer -> {
                val ext = getExternalFilesDir(null)
                listOf(
                    File("/sdcard/Download/mw2.iso"),
                    File("/sdcard/Download/Call of Duty - Modern Warfare 2 (USA, Europe).iso"),
                    File(ext ?: filesDir, "mw2.iso"),
                    File("/sdcard/Download/mw2_campaign_lean.iso"))
            }
            else -> {
                val ext = getExternalFilesDir(null)
                listOf(File("/sdcard/Download/mw2_campaign_lean.iso"),
                       File("/sdcard/Download/mw2.iso"),
                       File("/sdcard/Download/Call of Duty - Modern Warfare 2 (USA, Europe).iso"),
                       File(ext ?: filesDir, "mw2_campaign_lean.iso"),
                       File(getExternalFilesDir(null) ?: filesDir, "mw2.iso"))
            }
        }
        // Multiplayer skips lean images from the scan.
        val firstFile = discFiles?.files?.firstOrNull {
            !multiplayer || !it.name.contains("lean", true)
        }
        // An existing candidate over 500 MB wins over the scan result.
        val full = candidates.firstOrNull { it.exists() && it.length() > 500_000_000L }
        val file = full ?: firstFile
        return file?.absolutePath
    }

    fun updateBotsButton() {
        // Builds without bots leave the button as it is.
        if (!GameVariant.hasBots) return
        botsButton.visibility = View.VISIBLE
        val n = prefs.botCount
        val text = if (n == 0) {
            getString(2131689755)
        } else {
            val skillNames = resources.getStringArray(2130903040)
            // botSkill must be a valid index into the skill array, or this lookup throws.
            val skill = skillNames[prefs.botSkill]
            getString(2131689754, n, skill.uppercase(Locale.ROOT))
        }
        botsButton.text = text
    }

    /**
     * Fills the detail panel's title and text.
     */
    fun showDetail(title: String, text: String) {
        detailTitle.text = title
        detailText.text = text
        showingDetail = false
    }

    /**
     * Condensed report from the latest run of the game log, the crash files,
     * the native log tail and the last exit reason of the game process.
     */
    fun showCrashReport() {
        val sessionTail = if (nativeReady) {
            try { NativeBridge.nativeLogTail() } catch (_: Throwable) { "" }
        } else ""
        val renderer = if (nativeReady) {
            try { NativeBridge.nativeRendererInfo() } catch (_: Throwable) { "" }
        } else ""
        // Reads the tail of game.log (limit 1048576), and launcher.log when that is blank.
        var gameLogText = FileScanner.readTail(File(filesDir, "game.log"), 1048576)
        if (gameLogText.isBlank()) {
            gameLogText = FileScanner.readTail(File(filesDir, "launcher.log"), 1048576)
        }
        // The first non-empty crash file in this order wins. Without one, the launcher crash log
        // from DebugLog is used.
        val crashFile = listOf("last-crash-game.txt", "last-crash-launcher.txt")
            .map { File(filesDir, it) }
            .firstOrNull { it.exists() && it.length() > 0L }
        val crashText = if (crashFile != null) FileScanner.readTail(crashFile, 8000)
                        else DebugLog.readLog(this, DebugLog.launcherCrashFile())
        val report: String
        if (gameLogText.isNotBlank() || crashText.isNotBlank() || sessionTail.isNotBlank()) {
            // Only the latest run of the appended log.
            val runStart = gameLogText.lastIndexOf("===== new run")
            if (runStart != -1) {
                // 13 is the marker's length, so the rest of the marker line and everything after
                // it stays.
                gameLogText = gameLogText.substring(runStart + 13)
            }
            val thisRun = gameLogText.lines().filter { it.isNotBlank() }
            // Split at the last terminal line: the cause follows it, the warnings precede it.
            val lastTerminal = thisRun.indexOfLast { line ->
                CrashReport.crashMarkers.any { line.contains(it) }
            }
            val terminalLines = if (lastTerminal >= 0) thisRun.subList(lastTerminal, thisRun.size)
                                else emptyList()
            val enginePre = if (lastTerminal >= 0) thisRun.subList(0, lastTerminal)
                            else thisRun
            // Only levels 'E' and 'w' are counted. Lines whose level does not parse are ignored.
            val errors = enginePre.count { CrashReport.parseLogLevel(it) == 'E' }
            val warns = enginePre.count { CrashReport.parseLogLevel(it) == 'w' }
            // Errors and warnings grouped by text with addresses masked.
            val groupedIssues = LinkedHashMap<String, Int>()
            val groupedLabels = LinkedHashMap<String, String>()
            for (line in enginePre) {
                val severity = CrashReport.parseLogLevel(line) ?: continue
                if (severity != 'w' && severity != 'E') continue
                val key = CrashReport.addressPattern.replace(line, "0x…")
                if (!groupedIssues.containsKey(key)) groupedLabels[key] = CrashReport.truncate(key)
                groupedIssues[key] = (groupedIssues[key] ?: 0) + 1
            }
            // Keeps the last 20 kinds. hiddenIssueKinds reports how many were dropped.
            val issueRows = groupedIssues.keys.toList().takeLast(20)
            val hiddenIssueKinds = groupedIssues.size - issueRows.size
            // With no pre-crash lines, the last 48 non-blank lines of the native tail are used
            // instead.
            var rawLines = enginePre.takeLast(48)
            if (rawLines.isEmpty()) {
                rawLines = sessionTail.lines().filter { it.isNotBlank() }.takeLast(48)
            }
            // Adjacent lines that differ only in addresses are counted together.
            val rawGroups = ArrayList<Pair<String, Int>>()
            // Run-length grouping: two adjacent lines that become equal once addresses are masked
            // collapse into one masked entry, counted 2. Lines that are not adjacent stay
            // separate.
            for (line in rawLines) {
                val last = if (rawGroups.isEmpty()) null else rawGroups[rawGroups.size - 1]
                if (last != null &&
                    CrashReport.addressPattern.replace(last.first, "0x…") == CrashReport.addressPattern.replace(CrashReport.truncate(line), "0x…")) {
                    rawGroups[rawGroups.size - 1] = Pair(CrashReport.addressPattern.replace(last.first, "0x…"), last.second + 1)
                    continue
                }
                rawGroups.add(Pair(CrashReport.truncate(line), 1))
            }
            val s = StringBuilder()
            s.append(getString(2131689508))
            s.append(" · build e1068a5\n")
            if (renderer.isNotBlank()) {
                // Renderer fields come '|'-separated and are shown joined with " · ".
                s.append(renderer.split('|').joinToString(" · "))
                s.append('\n')
            }
            var termination = ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                termination = try {
                    // pid 0 and maxNum 0 ask for all recorded exits. The first entry whose process
                    // name ends in ":game" is used, and any failure leaves the line empty.
                    val reasons = getSystemService(ActivityManager::class.java)!!
                        .getHistoricalProcessExitReasons(packageName, 0, 0)
                    val info = reasons.firstOrNull { it.processName.endsWith(":game") }
                    if (info != null) BuildState.describeExit(info) ?: "" else ""
                } catch (_: Throwable) {
                    ""
                }
            }
            if (termination.isNotBlank()) {
                s.append(CrashReport.truncate(termination))
                s.append('\n')
            }
            // The crash file's lines are preferred as the cause. The log's terminal lines are used
            // only when it is empty. At most 14 lines are shown.
            var causeLines: List<String> = crashText.lines().filter { it.isNotBlank() }
            if (causeLines.isEmpty()) {
                causeLines = terminalLines
            }
            if (causeLines.isNotEmpty()) {
                s.append('\n').append(getString(2131689877)).append('\n')
                for (line in causeLines.take(14)) {
                    s.append(CrashReport.truncate(line)).append('\n')
                }
            }
            s.append('\n')
            if (errors == 0 && warns == 0) {
                s.append(getString(2131689875)).append('\n')
            } else {
                s.append(getString(2131689871, errors, warns)).append('\n')
            }
            for (key in issueRows) {
                s.append(groupedLabels[key])
                val count = groupedIssues[key] ?: 1
                if (count > 1) {
                    s.append("  ×")
                    s.append(count)
                }
                s.append('\n')
            }
            if (hiddenIssueKinds > 0) {
                s.append(getString(2131689874, hiddenIssueKinds)).append('\n')
            }
            // Only the last 12 grouped raw lines reach the report.
            val lastGroups = rawGroups.takeLast(12)
            if (lastGroups.isNotEmpty()) {
                s.append('\n').append(getString(2131689878)).append('\n')
                for ((line, count) in lastGroups) {
                    s.append(line)
                    if (count > 1) {
                        s.append("  ×")
                        s.append(count)
                    }
                    s.append('\n')
                }
            }
            report = s.append('\n').append(getString(2131689876)).toString()
        } else {
            report = getString(2131689872)
        }
        // Shown at 11 sp so long lines fit.
        showTextDialog(report, 11f)
    }

    fun showTextDialog(text: String, fontSize: Float) {
        val view = TextView(this)
        view.setPadding(32, 24, 32, 24)
        view.textSize = fontSize
        view.setTextIsSelectable(true)
        view.text = text
        // Stored before the dialog shows, so the copy and share listeners read this exact text.
        shownText = text
        val scroll = ScrollView(this)
        scroll.addView(view)
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(2131690214)
        dialog.setView(scroll)
        // The positive button has no listener, so it only closes the dialog.
        dialog.setPositiveButton(2131689629, null)
        dialog.setNegativeButton(R.string.copy, MainDialogListener(this, 11))
        dialog.setNeutralButton(R.string.share, MainDialogListener(this, 12))
        dialog.show()
    }

    /** Play button and status line while setup is still in progress. */
    fun updatePlayButton(status: SetupStage) {
        val buildPrefs = getSharedPreferences("game-build", MODE_PRIVATE)
        val info = GameBuilder.status
        val hasUpdate = GameBuilder.isInstalled(this)
        val discPath = GameStatus.findMissingImage(this)
        val detail = getString(2131690112, GameStatus.getStageIndex(status), 3)

        play.isEnabled = true
        if (buildPrefs.getBoolean("wanted", false) && info.running) {
            val pct = GameStatus.getOverallPercent(info)
            val mainText = getString(if (hasUpdate) 2131690072 else 2131690066, pct)
            setPlayLabel(mainText, getString(2131690073))
        } else if (hasUpdate) {
            setPlayLabel(getString(2131690070), getString(2131690071))
        } else if (status == SetupStage.DISC && discPath == null) {
            setPlayLabel(getString(2131690068), getString(2131690069))
        } else {
            setPlayLabel(getString(2131690067), detail)
        }

        // Status priority: a pending launch path, a running build, a missing image, an update that
        // is available and not locked, any installed update, and then the stage text.
        this.status.text = when {
            GameInstaller.pendingPath != null -> getString(R.string.status_launch_pending)
            buildPrefs.getBoolean("wanted", false) && info.running -> GameStatus.getProgressText(this, info)
            discPath != null -> getString(2131690138,
                FileScanner.displayPath(this, discPath).substringAfterLast('/'))
            hasUpdate && FileScanner.isAvailable(this) && !FileScanner.isLocked(this) ->
                getString(2131690147, FileScanner.updateSize(this).first)
            hasUpdate -> getString(2131690146)
            status == SetupStage.DISC -> getString(2131690144)
            status == SetupStage.SECOND_DISC -> getString(2131690145)
            else -> getString(2131690143)
        }
    }

    companion object {
        const val NONE = 0

        /** Read by Java callers as a class-init marker. */
        @JvmField
        val flags = NONE
        @JvmField
        val REQUEST_CODE = NONE

        /** The app's releases page. */
        @JvmStatic
        fun getReleaseUrl(): String = "https://github.com/example-dev/aw-recomp/releases"

        /**
         * Counts only direct children that are Buttons and VISIBLE. INVISIBLE and GONE buttons,
         * and buttons nested deeper, are not counted.
         */
        @JvmStatic
        fun countVisibleButtons(parent: ViewGroup): Int =
            (0 until parent.childCount).count { j ->
                val child = parent.getChildAt(j)
                child is Button && child.visibility == View.VISIBLE
            }

        @JvmStatic
        fun setLayoutWeight(view: View, weight: Float) {
            // The view must sit in a LinearLayout, or the cast throws. An unchanged weight returns
            // early, avoiding another layout request.
            val lp = view.layoutParams as LinearLayout.LayoutParams
            if (lp.weight == weight) return
            lp.weight = weight
            view.layoutParams = lp
        }
    }
}
