/*
 * Builds a tabbed settings screen (video, audio, controls and network panels, plus a data panel
 * when the variant enables extended settings) and sets each control's starting state from
 * GamePrefs. onCreate wires every control once, and feature flags on the game variant and other
 * checks decide which sections become visible. Most sliders store a bar position or an offset
 * rather than the raw preference, so each setup converts the stored value into a position and
 * builds the label from that position. refreshValues and updateInfoText run again on every resume
 * so the graphics, driver and game-image controls match current preferences. The suppressListeners
 * flag is raised while radio groups are checked from code, and the back callback is enabled only
 * while the driver picker panel replaces the video panel.
 */
package com.mw2.recomp

import android.hardware.SensorManager
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.activity.result.contract.ActivityResultContracts
import R.ActionCallback
import core.BackPressCallback
import R.ChoiceSeekListener
import R.BuildState
import R.ContentManager
import androidx.appcompat.app.AlertDialog
import common.DriverScanner
import common.EmptyTextWatcher
import core.GameVariant as FeatureFlags
import common.FieldTextWatcher
import R.GamePrefs
import common.IndexedSeekListener
import R.LogQueueStore
import R.NetworkModeListener
import common.OverlayFlags
import R.PrefixFileFilter as PipelineFileFilter
import common.RadioChangeListener
import common.RangeSeekListener
import R.SettingsClickListener as RowClickListener
import common.SectionClickListener
import R.SensitivityLabelFormatter
import common.SettingValueListener
import common.SettingsCallback
import R.SettingsSeekListener
import R.ClearCacheListener as StatusClickListener
import R.ToggleChangeListener as SwitchChangeListener
import R.TouchSensitivityCallback
import R.UiTask
import java.io.File
import kotlin.math.roundToInt
import androidx.appcompat.app.AppCompatActivity
import app.launcher.task.TaskRunnable

class SettingsActivity : AppCompatActivity() {
    /**
     * Created in onCreate before any control is read, so no other member may run before onCreate.
     */
    lateinit var prefs: GamePrefs
    /**
     * Kept in the same order as tabPanels: selectTab and the tab click listeners match a button to
     * its panel only by list index.
     */
    val tabButtons = ArrayList<View>()
    val tabPanels = ArrayList<View>()
    /**
     * Order matters: entry i is labelled from entry i of the profile description and name arrays,
     * and updateRadioGroup checks entry i for graphics preset i.
     */
    val radioIds = intArrayOf(R.id.profileMobile, R.id.profileXr, R.id.profileTablet, R.id.profileOpenxr, R.id.profileTroika)
    /**
     * True only while refreshValues and updateRadioGroup check radio buttons from code, and reset
     * to false right after.
     */
    var suppressListeners = false
    @JvmField
    var pipelineList: List<Int> = emptyList()
    /**
     * Added to the back-press dispatcher in onCreate; setPanelVisible enables it only while the
     * driver picker is shown, and selectTab disables it, so at other times the back press goes on
     * to the default handling.
     */
    val backCallback = BackPressCallback(2, this)
    /**
     * The activity-result launchers are registered as field initializers, which keeps them
     * registered before the activity starts, as the Activity Result API requires.
     */
    val modFolderLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SettingsCallback(this, 3))
    val driverFolderLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SettingsCallback(this, 4))
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), SettingsCallback(this, 5))

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        prefs = GamePrefs(this)
        // Each value label gets an EmptyTextWatcher, and writing the text back onto itself passes
        // the current text once through the watcher just added.
        for (labelId in intArrayOf(R.id.resolutionValue, R.id.renderResValue,
                R.id.textureResValue, R.id.fpsValue, R.id.sunShadowsValue, R.id.sceneModeValue,
                R.id.activeDriverInfo, R.id.fovValue, R.id.texBudgetValue, R.id.touchSensValue,
                R.id.touchVertValue, R.id.touchAimValue, R.id.gyroModeValue, R.id.gyroSensValue,
                R.id.botCountValue, R.id.botDifficultyValue, R.id.hostGravityValue,
                R.id.hostSpeedValue, R.id.hostJumpValue)) {
            val valueLabel = findViewById<TextView>(labelId)
            valueLabel.addTextChangedListener(EmptyTextWatcher())
            valueLabel.text = valueLabel.text
        }
        title = getString(R.string.title_settings)

        tabButtons.add(findViewById(R.id.tabVideo))
        tabButtons.add(findViewById(R.id.tabAudio))
        tabButtons.add(findViewById(R.id.tabControls))
        tabButtons.add(findViewById(R.id.tabNetwork))

        tabPanels.add(findViewById(R.id.panelVideo))
        tabPanels.add(findViewById(R.id.panelAudio))
        tabPanels.add(findViewById(R.id.panelControls))
        tabPanels.add(findViewById(R.id.panelNetwork))

        // The data tab is added to both lists together, so the indices of buttons and panels stay
        // paired.
        if (FeatureFlags.extendedSettings) {
            val dataNav = findViewById<Button>(R.id.tabData)
            dataNav.visibility = View.VISIBLE
            tabButtons.add(dataNav)
            tabPanels.add(findViewById(R.id.panelData))
        }

        // Each tab button gets a click listener that carries its own position in tabButtons.
        var tabIndex = 0
        for (btn in tabButtons) {
            val currentIdx = tabIndex++
            (btn as Button).setOnClickListener(RowClickListener(this, currentIdx))
        }

        // The requested tab is clamped to the tabs that exist: 4 becomes 3 when the data tab is
        // absent, and a negative value becomes 0.
        val initialTab = intent.getIntExtra("mw2.tab", 0)
        selectTab(initialTab.coerceIn(0, tabButtons.lastIndex))
        onBackPressedDispatcher.addCallback(this, backCallback)

        // Both string arrays need at least as many entries as radioIds, or the indexing below
        // throws.
        val profiles = resources.getStringArray(R.array.profile_descriptions)
        val profileIds = resources.getStringArray(R.array.profile_names)
        var currentProfileIdx = 0
        for (profileId in radioIds) {
            // Each label is the description, a line break, then the name; the name part starts at
            // description length + 1 and is drawn at 80% size in a separate colour.
            val lbl = SpannableString(profiles[currentProfileIdx] + "\n" + profileIds[currentProfileIdx])
            val subStart = profiles[currentProfileIdx].length + 1
            lbl.setSpan(RelativeSizeSpan(0.8f), subStart, lbl.length, 0)
            lbl.setSpan(ForegroundColorSpan(0xff7D8792.toInt()), subStart, lbl.length, 0)
            findViewById<RadioButton>(profileId).text = lbl
            currentProfileIdx++
        }
        findViewById<RadioGroup>(R.id.profileGroup).setOnCheckedChangeListener(RadioChangeListener(this, 0))
        findViewById<Button>(R.id.recommendBtn).setOnClickListener(SectionClickListener(this, 7))
        findViewById<Button>(R.id.benchmarkBtn).setOnClickListener(SectionClickListener(this, 8))

        // Only max and the listener are set here for resolution, fps, shadows, render scale and
        // scene mode; refreshValues, called below and on each resume, sets their progress and
        // labels.
        val resText = findViewById<TextView>(R.id.resolutionValue)
        val resBar = findViewById<SeekBar>(R.id.resolutionBar)
        // Resolution positions 0..65 stand for 35%..100% of the screen (position + 35).
        resBar.max = 65
        resBar.setOnSeekBarChangeListener(SettingsSeekListener(resText, this, 0))
        val fpsText = findViewById<TextView>(R.id.fpsValue)
        val fpsBar = findViewById<SeekBar>(R.id.fpsBar)
        fpsBar.setOnSeekBarChangeListener(SettingsSeekListener(fpsText, this, 1))
        val shadowNames = resources.getStringArray(R.array.sun_shadow_names)
        val shadowText = findViewById<TextView>(R.id.sunShadowsValue)
        val shadowBar = findViewById<SeekBar>(R.id.sunShadowsBar)
        // The bar has one position per entry in the name array, so position n shows
        // shadowNames[n].
        shadowBar.max = shadowNames.size - 1
        shadowBar.setOnSeekBarChangeListener(ChoiceSeekListener(shadowText, this, shadowNames, 0))
        val renderResText = findViewById<TextView>(R.id.renderResValue)
        val renderResBar = findViewById<SeekBar>(R.id.renderResBar)
        // Positions 0..2 stand for render multipliers 1..3 (position + 1).
        renderResBar.max = 2
        renderResBar.setOnSeekBarChangeListener(SettingsSeekListener(renderResText, this, 2))
        val sceneModes = resources.getStringArray(R.array.scene_mode_names)
        val sceneModeText = findViewById<TextView>(R.id.sceneModeValue)
        val sceneModeBar = findViewById<SeekBar>(R.id.sceneModeBar)
        sceneModeBar.max = sceneModes.size - 1
        sceneModeBar.setOnSeekBarChangeListener(ChoiceSeekListener(sceneModeText, this, sceneModes, 1))
        findViewById<RadioGroup>(R.id.driverChoiceGroup).setOnCheckedChangeListener(RadioChangeListener(this, 1))
        findViewById<Button>(R.id.pickImageBtn).setOnClickListener(SectionClickListener(this, 9))
        findViewById<Button>(R.id.pickDriverFolderBtn).setOnClickListener(SectionClickListener(this, 10))
        // Must run after the max values above are set, because SeekBar clamps progress to the
        // current max.
        refreshValues()
        // The boolean preferences are read straight from the underlying SharedPreferences with
        // their default values given here.
        setupSwitch(R.id.multisampleSwitch, prefs.prefs.getBoolean("multisampling", false), SettingValueListener(this, 1))
        if (FeatureFlags.detailBiasSupported) {
            findViewById<View>(R.id.textureResRow).visibility = View.VISIBLE
            val textureLabels = resources.getStringArray(R.array.texture_res_percentages)
            val textureLabelView = findViewById<TextView>(R.id.textureResValue)
            val textureBar = findViewById<SeekBar>(R.id.textureResBar)
            textureBar.max = GamePrefs.detailBiasValues.size - 1
            // A stored detail bias that is not in detailBiasValues gives index -1, and the bar
            // falls back to position 0.
            val detailIndex = GamePrefs.detailBiasValues.indexOf(prefs.getDetailBias())
            textureBar.progress = if (detailIndex < 0) 0 else detailIndex
            textureLabelView.text = getString(R.string.texture_res_format, textureLabels[textureBar.progress])
            textureBar.setOnSeekBarChangeListener(ChoiceSeekListener(textureLabelView, this, textureLabels, 2))
        }
        val tsaaText = findViewById<TextView>(R.id.sharpeningValue)
        val tsaaBar = findViewById<SeekBar>(R.id.sharpeningBar)
        tsaaBar.max = 10
        // The bar moves in steps of ten percent
        tsaaBar.progress = (prefs.getSharpening() / 10.0f).roundToInt()
        tsaaText.text = if (tsaaBar.progress == 0) getString(R.string.val_off)
            else getString(R.string.val_n_percent, tsaaBar.progress * 10)
        tsaaBar.setOnSeekBarChangeListener(SettingsSeekListener(tsaaText, this, 5))

        setupSwitch(R.id.prewarmSwitch, prefs.prefs.getBoolean("prewarmAllShaders", false), SettingValueListener(this, 9))
        setupSwitch(R.id.asyncPipelinesSwitch, prefs.prefs.getBoolean("asyncPipelines", true), SettingValueListener(this, 19))
        setupSwitch(R.id.persistPipelineSwitch, prefs.prefs.getBoolean("persistPipelineCache", false), SettingValueListener(this, 27))

        if (FeatureFlags.extendedSettings) {
            val botCountText = findViewById<TextView>(R.id.botCountValue)
            val botCountBar = findViewById<SeekBar>(R.id.botCountBar)
            // Positions run from 0 to MAX_BOT_COUNT; formatCount shows 0 as none.
            botCountBar.max = GamePrefs.MAX_BOT_COUNT
            botCountBar.progress = prefs.getBotCount()
            botCountText.text = formatCount(botCountBar.progress)
            botCountBar.setOnSeekBarChangeListener(SettingsSeekListener(botCountText, this, 6))
            val botDiffNames = resources.getStringArray(R.array.bot_difficulty_names)
            val botDiffText = findViewById<TextView>(R.id.botDifficultyValue)
            val botDiffBar = findViewById<SeekBar>(R.id.botDifficultyBar)
            botDiffBar.max = botDiffNames.size - 1
            botDiffBar.progress = prefs.getBotSkill()
            // getBotSkill must lie within the difficulty name array, since the label indexes it
            // with the bar position.
            botDiffText.text = getString(R.string.val_bot_difficulty, botDiffNames[botDiffBar.progress])
            botDiffBar.setOnSeekBarChangeListener(ChoiceSeekListener(botDiffText, this, botDiffNames, 3))
            setupSwitch(R.id.livePlayersSwitch, prefs.prefs.getBoolean("botsAgainstPlayers", false), SettingValueListener(this, 28))
        }
        // The unlock section appears with extended settings plus either online services or level
        // unlocks; its texts are swapped only for level unlocks.
        if (FeatureFlags.extendedSettings && (FeatureFlags.onlineServices || FeatureFlags.levelUnlocks)) {
            findViewById<View>(R.id.unlockSection).visibility = View.VISIBLE
            if (FeatureFlags.levelUnlocks) {
                // The text must be changed before setupSwitch, which captures the switch text as
                // the title of its two-line label.
                findViewById<SwitchCompat>(R.id.unlockAllSwitch).setText(R.string.unlock_by_level)
                findViewById<TextView>(R.id.unlockAllDesc).setText(R.string.unlock_by_level_desc)
            }
            setupSwitch(R.id.unlockAllSwitch, prefs.prefs.getBoolean("unlockAllItems", true), SettingValueListener(this, 29))
        }
        if (FeatureFlags.extendedSettings && FeatureFlags.onlineServices) {
            findViewById<View>(R.id.hostTuningSection).visibility = View.VISIBLE
            findViewById<Button>(R.id.applyHostTuningBtn).setOnClickListener(SectionClickListener(this, 6))
            // Each host-tuning value is replaced by its default when the stored number is not one
            // of the offered choices, so the slider starts on a listed value.
            val gravities = GamePrefs.budgetOptions
            val gravity = prefs.prefs.getInt("matchGravity", 800)
            // For example, a stored gravity of 800 is shown with the default suffix because it
            // equals the default passed here.
            setupChoiceSlider(R.id.hostGravityValue, R.id.hostGravityBar, R.string.val_host_gravity, gravities, 800, if (gravities.contains(gravity)) gravity else 800, SettingsCallback(this, 1))
            val speeds = GamePrefs.touchSpeedOptions
            val speed = prefs.prefs.getInt("matchSpeed", 100)
            setupChoiceSlider(R.id.hostSpeedValue, R.id.hostSpeedBar, R.string.val_host_speed, speeds, 100, if (speeds.contains(speed)) speed else 100, SettingsCallback(this, 2))
            val jumps = GamePrefs.aimDelayOptions
            val jump = prefs.prefs.getInt("matchJump", 39)
            setupChoiceSlider(R.id.hostJumpValue, R.id.hostJumpBar, R.string.val_host_jump, jumps, 39, if (jumps.contains(jump)) jump else 39, SettingValueListener(this, 6))
            setupSwitch(R.id.hostUnlimitedSprintSwitch, prefs.prefs.getBoolean("matchUnlimitedSprint", false), SettingValueListener(this, 15))
            setupSwitch(R.id.hostFallDamageSwitch, prefs.prefs.getBoolean("matchFallDamage", true), SettingValueListener(this, 25))

            setupSwitch(R.id.mapVoteSwitch, prefs.prefs.getBoolean("mapVote", false), SettingsCallback(this, 0))
        }
        val fovText = findViewById<TextView>(R.id.fovValue)
        val fovBar = findViewById<SeekBar>(R.id.fovBar)
        // Positions 0..45 stand for a field of view of 65..110; a stored 90 becomes position 25,
        // and values outside the range are clamped to the nearest end.
        fovBar.max = 45
        fovBar.progress = (prefs.getFov() - 65).coerceIn(0, 45)
        fovText.text = getString(R.string.val_fov, fovBar.progress + 65)
        fovBar.setOnSeekBarChangeListener(SettingsSeekListener(fovText, this, 3))

        setupSwitch(R.id.showStatsSwitch, prefs.prefs.getBoolean("showStats", true), SettingsCallback(this, 7))
        setupSwitch(R.id.fillScreenSwitch, prefs.prefs.getBoolean("fillScreen", false), SettingsCallback(this, 8))
        val texBudgetText = findViewById<TextView>(R.id.texBudgetValue)
        val texBudgetBar = findViewById<SeekBar>(R.id.texBudgetBar)
        // The texture budget moves in 128 MB steps with position 0 meaning off: 100 MB gives 0
        // after division and is raised to 1 (128 MB), and 2048 MB gives 16, clamped to 15 (1920
        // MB).
        texBudgetBar.max = 15
        texBudgetBar.progress = if (prefs.getTextureBudgetMB() <= 0) 0
            else (prefs.getTextureBudgetMB() / 128).coerceIn(1, 15)
        texBudgetText.text = formatAmount(texBudgetBar.progress)
        texBudgetBar.setOnSeekBarChangeListener(SettingsSeekListener(texBudgetText, this, 4))
        setupSwitch(R.id.audioSwitch, prefs.prefs.getBoolean("audio", true), SettingsCallback(this, 10))
        setupSwitch(R.id.touchControlsSwitch, prefs.prefs.getBoolean("touchControls", true), SettingsCallback(this, 11))
        setupSwitch(R.id.gamepadSwitch, prefs.prefs.getBoolean("gamepad", true), SettingsCallback(this, 12))
        setupSwitch(R.id.lanAcceptSwitch, prefs.prefs.getBoolean("lanAccept", false), SettingValueListener(this, 0))
        val lanIfaceField = findViewById<EditText>(R.id.lanIfaceField)
        lanIfaceField.setText(prefs.prefs.getString("lanIface", "") ?: "")
        lanIfaceField.addTextChangedListener(FieldTextWatcher(this, 0))
        // The log access section appears only when LogQueueStore has a report URL; its title names
        // the log source.
        if (LogQueueStore.reportUrl != null) {
            findViewById<View>(R.id.logAccessSection).visibility = View.VISIBLE
            findViewById<TextView>(R.id.logAccessTitle).text = getString(R.string.log_access_title, LogQueueStore.sourceName)
            val logAccessSwitch = findViewById<SwitchCompat>(R.id.logAccessSwitch)
            setupSwitch(R.id.logAccessSwitch, LogQueueStore.isEnabled(this), ActionCallback(this, logAccessSwitch, 1))
            findViewById<Button>(R.id.requestLogAccessBtn).setOnClickListener(SectionClickListener(this, 0))
            findViewById<Button>(R.id.viewLogsBtn).setOnClickListener(SectionClickListener(this, 1))
        }
        val nameField = findViewById<EditText>(R.id.nameField)
        nameField.setText(prefs.getPlayerName())
        // The hint shows the default player name whenever the name field is empty.
        nameField.hint = prefs.defaultPlayerName.value as CharSequence
        nameField.addTextChangedListener(FieldTextWatcher(this, 1))
        if (FeatureFlags.MULTIPLAYER.isAvailable()) {
            findViewById<View>(R.id.onlinePlaySection).visibility = View.VISIBLE
            val modePairs = arrayOf("online" to R.id.modeOnline, "lan" to R.id.modeLan, "off" to R.id.modeOff)
            // getValue throws if the stored network mode is anything other than online, lan or
            // off, so getNetworkMode must return one of those three keys.
            val modeMap = mapOf(*modePairs)
            val connectionGroup = findViewById<RadioGroup>(R.id.connectionModeGroup)
            connectionGroup.check(modeMap.getValue(prefs.getNetworkMode()))
            connectionGroup.setOnCheckedChangeListener(NetworkModeListener(modeMap, this))
            val relayField = findViewById<EditText>(R.id.relayAddressField)
            relayField.setText(prefs.prefs.getString("relayAddress", "relay.example:3074") ?: "relay.example:3074")
            relayField.addTextChangedListener(FieldTextWatcher(this, 2))
            if (FeatureFlags.onlineServices) {
                findViewById<View>(R.id.liveSetupSection).visibility = View.VISIBLE
                setupSwitch(R.id.liveSignInSwitch, prefs.prefs.getBoolean("liveSignIn", false), SettingValueListener(this, 2))
                findViewById<View>(R.id.voiceSection).visibility = View.VISIBLE
                // Voice chat starts switched on only when the preference is set and RECORD_AUDIO
                // is granted (0 is PackageManager.PERMISSION_GRANTED).
                setupSwitch(R.id.voiceChatSwitch, prefs.prefs.getBoolean("voiceChat", false) && checkSelfPermission("android.permission.RECORD_AUDIO") == 0, SettingValueListener(this, 3))
                setupSwitch(R.id.voicePushToTalkSwitch, prefs.prefs.getBoolean("voicePushToTalk", true), SettingValueListener(this, 4))
            }
        }
        setupSwitch(R.id.hapticsSwitch, prefs.prefs.getBoolean("vibration", true), SettingValueListener(this, 5))
        setupSwitch(R.id.invertXSwitch, prefs.prefs.getBoolean("lookInvertX", false), SettingValueListener(this, 7))
        // Falls back to the older single invert setting when no vertical one is stored
        val invertYDefault = if (prefs.prefs.contains("lookInvertY")) {
            prefs.prefs.getBoolean("lookInvertY", false)
        } else {
            prefs.prefs.getBoolean("lookInvert", false)
        }
        setupSwitch(R.id.invertYSwitch, invertYDefault, SettingValueListener(this, 8))
        setupSwitch(R.id.invertPadXSwitch, prefs.prefs.getBoolean("padInvertX", false), SettingValueListener(this, 10))
        val metrics = resources.displayMetrics
        val screenMax = maxOf(metrics.widthPixels, metrics.heightPixels)
        // The touch sensitivity bar covers 3..40 degrees per cm with an offset of 3: the default
        // 13.0 becomes position 10, and the bar max is 37.
        val sensMin = 3.0f.roundToInt()
        val sensMax = 40.0f.roundToInt() - sensMin
        setupSeekBar(R.id.touchSensBar, R.id.touchSensValue, sensMax, prefs.prefs.getFloat("touchLookDegreesPerCm", 13.0f).roundToInt() - sensMin, SensitivityLabelFormatter(sensMin, this, screenMax, metrics), TouchSensitivityCallback(this, sensMin))
        // Position p matches a factor of (25 + 5p)/100, so 0..35 spans 0.25..2.0; integer division
        // truncates, so a stored 0.93 gives (93 - 25) / 5 = 13.
        setupSeekBar(R.id.touchVertBar, R.id.touchVertValue, 35, ((prefs.prefs.getFloat("touchLookVertical", 1.0f) * 100.0f).roundToInt() - 25) / 5, SettingValueListener(this, 11), SettingValueListener(this, 12))
        setupSeekBar(R.id.touchAimBar, R.id.touchAimValue, 35, ((prefs.prefs.getFloat("touchLookAiming", 1.0f) * 100.0f).roundToInt() - 25) / 5, SettingValueListener(this, 13), SettingValueListener(this, 14))
        setupSwitch(R.id.tapToFireSwitch, prefs.prefs.getBoolean("tapToFire", false), SettingValueListener(this, 16))
        setupSwitch(R.id.aimWhenFiringSwitch, prefs.prefs.getBoolean("aimWhenFiring", false), SettingValueListener(this, 17))
        // The delay is kept in 50-unit steps, so positions 0..10 cover 0..500; in-between values
        // are rounded down.
        setupSeekBar(R.id.aimWhenFiringBar, R.id.aimWhenFiringValue, 10, prefs.getAimWhenFiringDelay() / 50, SettingValueListener(this, 18), SettingValueListener(this, 20))
        setupSwitch(R.id.floatingStickSwitch, prefs.prefs.getBoolean("floatingStick", false), SettingValueListener(this, 21))
        setupSwitch(R.id.autoSprintSwitch, prefs.prefs.getBoolean("autoSprint", false), SettingValueListener(this, 22))
        // Without this sensor, the gyro mode and sensitivity controls are hidden and their
        // description says gyro is unavailable.
        val hasGyro = (getSystemService("sensor") as SensorManager).getDefaultSensor(15) != null
        (getSystemService("display") as DisplayManager).getDisplay(0)
        if (hasGyro) {
            val axisLabels = resources.getStringArray(R.array.gyro_mode_names)
            setupSeekBar(R.id.gyroModeBar, R.id.gyroModeValue, axisLabels.size - 1, prefs.getGyroMode(), ActionCallback(this, axisLabels, 2), SettingValueListener(this, 23))
            // Position p matches a sensitivity of (p + 1) / 4, so 0..15 spans 0.25..4.0; the
            // default 1.0 becomes position 3.
            setupSeekBar(R.id.gyroSensBar, R.id.gyroSensValue, 15, (prefs.prefs.getFloat("gyroSensitivity", 1.0f) * 4.0f).roundToInt() - 1, SettingValueListener(this, 24), SettingValueListener(this, 26))
        } else {
            for (gyroId in intArrayOf(R.id.gyroModeBar, R.id.gyroModeValue, R.id.gyroSensBar, R.id.gyroSensValue)) {
                findViewById<View>(gyroId).visibility = View.GONE
            }
            findViewById<TextView>(R.id.gyroModeDesc).setText(R.string.gyro_unavailable)
        }
        updateInfoText()
        findViewById<Button>(R.id.importEntitlementsBtn).setOnClickListener(SectionClickListener(this, 2))
        findViewById<Button>(R.id.pickSaveBtn).setOnClickListener(SectionClickListener(this, 3))
        if (OverlayFlags.available) {
            findViewById<View>(R.id.backgroundSection).visibility = View.VISIBLE
            val bgBtn = findViewById<Button>(R.id.openBackgroundBtn)
            bgBtn.visibility = View.VISIBLE
            bgBtn.setOnClickListener(SectionClickListener(this, 4))
        }
        if (ContentManager.FeatureCheck.supportsBackgroundUpdates(this)) {
            // The bar position indexes this array; 1000, 101 and 0 get their own labels in
            // setBatteryLabel, and other values are shown as a percentage.
            val thresholds = intArrayOf(1000, 101, 80, 50, 30, 15, 0)
            val batTitle = findViewById<TextView>(R.id.updateBatteryTitle)
            val batBar = findViewById<SeekBar>(R.id.updateBatteryBar)
            val batDesc = findViewById<TextView>(R.id.updateBatteryDesc)
            for (batView in listOf<View>(batTitle, batBar, batDesc)) {
                batView.visibility = View.VISIBLE
            }
            batBar.max = 6
            // The default 30 is at index 4; a stored value not in the array starts the bar at
            // position 0.
            val savedIndex = thresholds.indexOf(prefs.prefs.getInt("updateCodeBattery", 30))
            batBar.progress = if (savedIndex < 0) 0 else savedIndex
            setBatteryLabel(batTitle, this, thresholds[batBar.progress])
            batBar.setOnSeekBarChangeListener(RangeSeekListener(thresholds, this, batTitle))
        }
        val statusLabel = findViewById<TextView>(R.id.settingsStatus)
        // Shows a checking message at once, then starts the status check on a background thread.
        runStatusCheck(statusLabel)
        findViewById<Button>(R.id.statusSetupBtn).setOnClickListener(StatusClickListener(this, statusLabel))
        // Both buttons use the same listener class, but with the arguments in opposite orders.
        findViewById<Button>(R.id.statusCheckBtn).setOnClickListener(StatusClickListener(statusLabel, this))
        findViewById<Button>(R.id.resetSettingsBtn).setOnClickListener(SectionClickListener(this, 5))
    }

    /**
     * Re-reads the graphics preset, resolution, frame rate, shadows, render scale, scene mode and
     * driver choice into controls wired in onCreate; called from onCreate and on each resume.
     */
    fun refreshValues() {
        updateRadioGroup()
        val resBar = findViewById<SeekBar>(R.id.resolutionBar)
        // A scale of 0.75 gives 75 - 35 = 40, labelled 75%; scales below 0.35 or above 1.0 are
        // clamped to the bar ends.
        val resPercent = (prefs.getResolutionScale() * 100.0f - 35.0f).roundToInt()
        resBar.progress = resPercent.coerceIn(0, 65)
        findViewById<TextView>(R.id.resolutionValue).text = getString(R.string.val_percent, resBar.progress + 35)
        pipelineList = prefs.getFpsOptions() as List<Int>
        val fpsBar = findViewById<SeekBar>(R.id.fpsBar)
        // The bar max is set before progress because the option count can change between calls,
        // and progress is clamped to the current max.
        fpsBar.max = pipelineList.size
        // Position 0 stands for the automatic choice
        val fpsIndex = if (prefs.isFpsAuto()) 0 else pipelineList.indexOf(prefs.getEffectiveFpsLimit()) + 1
        fpsBar.progress = fpsIndex
        findViewById<TextView>(R.id.fpsValue).text = formatChoice(fpsBar.progress)
        val shadowBar = findViewById<SeekBar>(R.id.sunShadowsBar)
        // getSunShadows and getSceneMode must stay within their name arrays, since the labels
        // index those arrays with the bar position.
        shadowBar.progress = prefs.getSunShadows()
        val shadowNames = resources.getStringArray(R.array.sun_shadow_names)
        findViewById<TextView>(R.id.sunShadowsValue).text = getString(R.string.val_shadow_blur, shadowNames[shadowBar.progress])
        val rendMult = (prefs.getRenderScale() - 1).coerceIn(0, 2)
        val renderResBar = findViewById<SeekBar>(R.id.renderResBar)
        renderResBar.progress = rendMult
        findViewById<TextView>(R.id.renderResValue).text = getString(R.string.val_render_multiplier, renderResBar.progress + 1)
        val sceneModeBar = findViewById<SeekBar>(R.id.sceneModeBar)
        sceneModeBar.progress = prefs.getSceneMode()
        val sceneModeNames = resources.getStringArray(R.array.scene_mode_names)
        findViewById<TextView>(R.id.sceneModeValue).text = getString(R.string.val_scene_mode, sceneModeNames[sceneModeBar.progress])
        // The bundled option appears only when findBundled returns a driver; the label shows the
        // scanner's display name for the saved folder, that folder's file name when no scanned
        // entry matches, or the no-extra-dependencies text when no folder is saved.
        val scanner = DriverScanner(this)
        val selectedDriver = DriverScanner.findBundled(prefs)
        val folderPath = prefs.getDriverDirectory()
        findViewById<View>(R.id.driverOptionBundled).visibility = if (selectedDriver != null) View.VISIBLE else View.GONE
        val folderLabel = findViewById<TextView>(R.id.activeDriverInfo)
        val folderDisplayName = when {
            folderPath.isNotEmpty() -> scanner.list().find { it.file.absolutePath == folderPath }?.displayName ?: File(folderPath).name
            else -> getString(R.string.no_extra_dependencies)
        }
        folderLabel.text = getString(R.string.active_driver_format, folderDisplayName)
        // No folder checks the default option, a folder equal to the bundled driver's path checks
        // the bundled option, and any other folder clears the group.
        suppressListeners = true
        val driverGroup = findViewById<RadioGroup>(R.id.driverChoiceGroup)
        if (folderPath.isEmpty()) {
            driverGroup.check(R.id.driverOptionDefault)
        } else if (folderPath == selectedDriver?.file?.absolutePath) {
            driverGroup.check(R.id.driverOptionBundled)
        } else {
            driverGroup.clearCheck()
        }
        suppressListeners = false
    }

    /**
     * Checks the profile button for the current graphics preset, with suppressListeners held true
     * during the check.
     */
    fun updateRadioGroup() {
        suppressListeners = true
        val modeGroup = findViewById<RadioGroup>(R.id.profileGroup)
        // getGraphicsPreset must return 0..4. It indexes radioIds, whose order also matches the
        // profile description and name arrays.
        modeGroup.check(radioIds[prefs.getGraphicsPreset()])
        suppressListeners = false
    }

    /**
     * Sets max before progress and clamps progress into 0..prefMax; labelFormatter must return a
     * CharSequence, because its result is cast for the label, and the same formatter is handed to
     * the listener for later changes.
     */
    fun setupSeekBar(barId: Int, valueId: Int, prefMax: Int, progress: Int, labelFormatter: (Int) -> Any?, onProgress: (Int) -> Any?) {
        val label = findViewById<TextView>(valueId)
        val seekBar = findViewById<SeekBar>(barId)
        seekBar.max = prefMax
        seekBar.progress = progress.coerceIn(0, prefMax)
        label.text = labelFormatter(seekBar.progress) as CharSequence
        seekBar.setOnSeekBarChangeListener(RangeSeekListener(label, labelFormatter, onProgress))
    }

    /**
     * Must be called at most once per switch: a second call would take the two-line label written
     * by the first call as the title.
     */
    fun setupSwitch(switchId: Int, isChecked: Boolean, l: (Boolean) -> Any?) {
        val switch = findViewById<SwitchCompat>(switchId)
        // The layout text is the title; the on/off state is appended below it
        val displayLabel = switch.text.toString()
        switch.isChecked = isChecked
        setSwitchSubtitle(this, displayLabel, switch, isChecked)
        switch.setOnCheckedChangeListener(SwitchChangeListener(l, this, displayLabel, switch))
    }

    /**
     * Also runs after onCreate, so the first display refreshes the values once more.
     */
    override fun onResume() {
        super.onResume()
        updateInfoText()
        refreshValues()
    }

    /**
     * Index must lie within tabButtons, as the lookup below is not guarded.
     */
    fun selectTab(index: Int) {
        val tabTabContainer = findViewById<View>(R.id.tabBar)
        val activeTab = tabButtons[index] as Button
        // The posted task runs after the tab bar's next layout pass, with the newly active button.
        tabTabContainer.post(TaskRunnable(activeTab, 9, tabTabContainer))
        var i = 0
        for (panel in tabPanels) {
            val currentIdx = i++
            panel.visibility = if (currentIdx == index) View.VISIBLE else View.GONE
        }
        // Leaving the driver picker this way also turns off the back callback, matching
        // setPanelVisible(false).
        findViewById<View>(R.id.driverPickerPanel).visibility = View.GONE
        backCallback.isEnabled = false
        var j = 0
        for (tab in tabButtons) {
            val btnIdx = j++
            val tabBtn = tab as Button
            if (btnIdx == index) {
                tabBtn.setBackgroundResource(R.drawable.tab_indicator)
                tabBtn.setTextColor(0xff141417.toInt())
            } else {
                tabBtn.setBackgroundColor(0x00000000)
                tabBtn.setTextColor(0xffE8EAEDL.toInt())
            }
        }
    }

    /**
     * Swaps the video panel for the driver picker and back again; the back callback is enabled
     * only while the picker is shown.
     */
    fun setPanelVisible(isDriverPickerVisible: Boolean) {
        findViewById<View>(R.id.panelVideo).visibility = if (isDriverPickerVisible) View.GONE else View.VISIBLE
        findViewById<View>(R.id.driverPickerPanel).visibility = if (isDriverPickerVisible) View.VISIBLE else View.GONE
        backCallback.isEnabled = isDriverPickerVisible
    }

    /**
     * Three outcomes: no game folder, a folder with no disc image stored, or the non-empty image
     * paths joined one per line and shown with the folder.
     */
    fun updateInfoText() {
        val infoLabel = findViewById<TextView>(R.id.gameImageInfo)
        val gameImagePath = prefs.getDiscImage()
        val fallbackImagePath = prefs.getInstallDiscImage()
        val gameImagePaths = ArrayList<String>()
        for (path in listOf(gameImagePath, fallbackImagePath)) {
            if (path.length > 0) {
                gameImagePaths.add(path)
            }
        }

        infoLabel.text = when {
            prefs.getGameDirectory().isEmpty() -> getString(R.string.game_image_none)
            gameImagePaths.isEmpty() -> getString(R.string.game_image_none_in_folder, prefs.getGameDirectory())
            else -> {
                val looseFileNames = gameImagePaths.joinToString("\n", transform = SettingsCallback(this, 6))
                getString(R.string.game_image_format, looseFileNames, prefs.getGameDirectory())
            }
        }
    }

    /**
     * choices must be non-empty; a current value not in choices starts the bar at position 0, and
     * the label gets the default suffix when the chosen value equals default.
     */
    fun setupChoiceSlider(valueId: Int, barId: Int, titleResId: Int, choices: IntArray, default: Int, currentVal: Int, l: (Int) -> Unit) {
        val label = findViewById<TextView>(valueId)
        val seekBar = findViewById<SeekBar>(barId)
        seekBar.max = choices.size - 1
        val idx = choices.indexOf(currentVal)
        seekBar.progress = if (idx < 0) 0 else idx
        setFormattedValue(this, titleResId, label, default, choices[seekBar.progress])
        seekBar.setOnSeekBarChangeListener(IndexedSeekListener(choices, l, this, titleResId, label, default))
    }

    /**
     * Builds a non-cancelable dialog, leaves it unshown here, and passes it with task to a UiTask
     * started on a new thread.
     */
    fun runWithProgress(task: () -> Unit) {
        val progressDialogBuilder = AlertDialog.Builder(this)
        progressDialogBuilder.setTitle(R.string.entitlement_import_running_title)
        progressDialogBuilder.setMessage(R.string.entitlement_import_running_message)
        progressDialogBuilder.setCancelable(false)
        val progressDialog = progressDialogBuilder.create()
        Thread(UiTask(task, this, progressDialog, 4)).start()
    }

    fun formatAmount(value: Int): String {
        // Positions are counted in 128 MB units, so 3 reads 384 MB and 0 reads off.
        return if (value == 0) getString(R.string.off) else getString(R.string.val_mb, value * 128)
    }

    fun formatCount(value: Int): String {
        return if (value == 0) getString(R.string.none) else getString(R.string.val_count, value)
    }

    /**
     * autoFpsSteps must hold at least one value, as first() throws on an empty list; positions
     * above 0 must not exceed pipelineList.size.
     */
    fun formatChoice(selected: Int): String {
        if (selected == 0) {
            return getString(R.string.automatic_refresh_rate, (prefs.autoFpsSteps.value as List<*>).first())
        }
        return getString(R.string.one_refresh_rate, pipelineList[selected - 1])
    }

    /**
     * For each variant, collects the shader caches in external and internal storage, the internal
     * pipeline cache, and any files in filesDir that the filter accepts for that cache name.
     */
    fun collectCacheFiles(): ArrayList<File> {
        // Falls back to internal storage when external storage is unavailable.
        val extDir = getExternalFilesDir(null) ?: filesDir
        val cacheFiles = ArrayList<File>()
        for (variant in FeatureFlags.variants) {
            val pipelineBinPath = "pipeline" + variant.id + ".cache"
            // These paths are added whether or not the files exist.
            val shaderCaches = arrayOf(
                File(extDir, "shader_cache" + variant.id + ".bin"),
                File(filesDir, "shader_cache" + variant.id + ".bin"),
                File(filesDir, pipelineBinPath)
            )
            // listFiles returns null when filesDir cannot be listed, and the null case then adds
            // nothing.
            val pipelineMirrorFiles = filesDir.listFiles(PipelineFileFilter(pipelineBinPath))
            val combinedList = ArrayList<File>(shaderCaches.size + (pipelineMirrorFiles?.size ?: 0))
            combinedList.addAll(listOf(*shaderCaches))
            pipelineMirrorFiles?.let { combinedList.addAll(it.asList()) }
            cacheFiles.addAll(combinedList)
        }
        return cacheFiles
    }

    /** The files of the camo packs in the game folder (CamoPacksActivity's camos/), for the storage summary. */
    fun camoFiles(): List<File> {
        // Without a saved game folder, a folder named game under the external files directory (or
        // internal storage) is used.
        val gameDir = prefs.getGameDirectory().ifEmpty { File(getExternalFilesDir(null) ?: filesDir, "game").absolutePath }
        return BuildState.camoDirectory(gameDir).walkTopDown().filter { it.isFile }.toList()
    }

    fun runStatusCheck(target: TextView) {
        target.text = getString(R.string.status_checking)
        Thread(TaskRunnable(this, 10, target)).start()
    }

    companion object {
        const val DEFAULT_INDEX = 0

        @JvmStatic
        fun setSwitchSubtitle(activity: SettingsActivity, label: String, switch: SwitchCompat, isChecked: Boolean) {
            val stateText = activity.getString(if (isChecked) R.string.setting_on else R.string.setting_off)
            val subtitle = SpannableString(label + "\n" + stateText)
            val subStart = label.length + 1
            subtitle.setSpan(RelativeSizeSpan(0.8f), subStart, subtitle.length, 0)
            val statusColor = if (isChecked) 0xffFF7A1A.toInt() else 0xff7D8792.toInt()
            subtitle.setSpan(ForegroundColorSpan(statusColor), subStart, subtitle.length, 0)
            switch.text = subtitle
        }

        @JvmStatic
        fun setFormattedValue(activity: SettingsActivity, titleResId: Int, label: TextView, default: Int, valueStr: Int) {
            val formatted = activity.getString(titleResId, valueStr)
            val labelText = if (valueStr == default) {
                activity.getString(R.string.val_default_suffix, formatted)
            } else {
                formatted
            }
            label.text = labelText
        }

        @JvmStatic
        fun setBatteryLabel(title: TextView, activity: SettingsActivity, threshold: Int) {
            title.text = when (threshold) {
                0 -> activity.getString(R.string.update_battery_off)
                1000 -> activity.getString(R.string.update_battery_always)
                101 -> activity.getString(R.string.update_battery_when_charging)
                else -> activity.getString(R.string.update_battery_format, threshold)
            }
        }

        @JvmStatic
        fun directorySize(root: File): Long {
            return try {
                if (root.isFile) {
                    root.length()
                } else {
                    root.walkTopDown().filter { it.isFile }.sumOf { it.length() }
                }
            } catch (e: Throwable) {
                0L
            }
        }
    }
}
