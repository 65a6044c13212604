/*
 * Turns a tap on a main menu entry into the matching action: quitting, starting a game variant,
 * opening a screen, showing a choice dialog, or running the update check. The constructor takes
 * the hosting MainActivity and a fixed action index, so each entry gets its own instance. onClick
 * reads that index once and branches on it. Most branches first highlight a button with
 * selectButton, then set the detail panel through showDetail, and only then start an activity,
 * dialog or thread. Dialog item choices go to MainDialogListener with a per-dialog integer code
 * and the data the items came from.
 */
package R

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.mw2.recomp.BuildActivity
import com.mw2.recomp.DlcActivity
import com.mw2.recomp.DriverActivity
import com.mw2.recomp.InstallActivity
import com.mw2.recomp.MainActivity
import com.mw2.recomp.R
import com.mw2.recomp.SettingsActivity
import com.mw2.recomp.SetupActivity
import androidx.appcompat.app.AlertDialog
import kotlin.concurrent.thread
import core.ConfirmListener
import core.GameVariant as FeatureFlags
import core.MainDialogListener as DialogClickListener
import R.PackageLister as DlcManager
import R.PrefCheckListener as BotToggleListener
import R.SkillSeekBarListener as BotDifficultyListener

// Click handler for the main menu entries; actionIndex selects which entry was clicked.
class MainMenuClickListener(
    val activity: MainActivity,
    val actionIndex: Int,
) : View.OnClickListener {
    /**
     * The branch is fixed by actionIndex, not by the view. Indices 8 and up fall into the nested
     * when, so any index above 15, and any negative one, runs the update check.
     */
    override fun onClick(view: View?) {
        when (actionIndex) {
            0 -> {
                activity.selectButton(activity.quitButton)
                // Ends the activity and removes its task from recents; nothing after this in the
                // branch runs.
                activity.finishAndRemoveTask()
            }

            // Opens setup when the game files or drivers are not ready, otherwise starts the default variant.
            1 -> {
                activity.selectButton(activity.play)
                val gameEnabled = GameStatus.enabled
                // When GameStatus.enabled is false, setup is never forced. Otherwise the &&
                // short-circuits: librariesBuilt is checked only when the game files are ready.
                // findMissingImage is evaluated first and its result is passed to gameFilesReady.
                val needsSetup = gameEnabled && (
                    !GameStatus.gameFilesReady(activity, GameStatus.findMissingImage(activity)) ||
                        !GameStatus.librariesBuilt(activity)
                    )
                if (!needsSetup) {
                    activity.showDetail(activity.getString(R.string.play_title), activity.currentStatusText())
                    // The flag is set before selectVariant is called, so it is already in place
                    // when the default variant is selected.
                    activity.launchRequested = true
                    activity.selectVariant(activity.defaultVariant)
                    return
                }
                // Setup goes through the activity's result launcher, so the activity gets the
                // result when SetupActivity finishes.
                activity.setupLauncher.launch(
                    Intent(activity, SetupActivity::class.java)
                )
            }

            // Starts the alternate variant if there is one, otherwise launches the secondary package.
            2 -> {
                activity.selectButton(activity.secondButton)
                val resolved = activity.alternateVariant
                if (resolved != null) {
                    activity.showDetail(
                        activity.getString(2131690168),
                        activity.getString(
                            when {
                                // isDemo is only tested when the build is restricted. An
                                // unrestricted build always gets the first text, a restricted demo
                                // the second, and any other restricted build the third.
                                !FeatureFlags.isRestricted -> 2131689935
                                FeatureFlags.isDemo -> 2131689936
                                else -> 2131689937
                            }
                        )
                    )
                    activity.selectVariant(resolved)
                    return
                }

                // The result is a pair whose first element is used as a package name and whose
                // second as a display title. Both are cast to String.
                val fallback = activity.findSecondaryLaunch()
                if (fallback == null) {
                    val message = activity.getString(
                        2131689952,
                        activity.getString(
                            if (activity.defaultVariant == FeatureFlags.MULTIPLAYER) {
                                2131689953
                            } else {
                                2131689954
                            }
                        )
                    )
                    activity.showDetail(activity.getString(2131689980), message)
                    return
                }

                // The title is shown before the launch attempt, so it stays visible even when the
                // launch throws.
                activity.showDetail(fallback.second as String, "")
                try {
                    activity.startActivity(
                        activity.packageManager.getLaunchIntentForPackage(fallback.first as String)
                    )
                } catch (_: Throwable) {
                    // Launch failures are ignored.
                }
            }

            3 -> {
                activity.selectButton(activity.zombiesButton)
                activity.showDetail(
                    activity.getString(2131689766),
                    activity.getString(2131690222)
                )
                // The variant starts only when the stored game directory matches MULTIPLAYER.
                // Otherwise the click only updates the detail panel.
                if (FeatureFlags.MULTIPLAYER.matchesPath(activity.prefs.gameDirectory)) {
                    activity.launchVariant(FeatureFlags.MULTIPLAYER, LaunchMode.normal)
                }
            }

            4 -> {
                activity.selectButton(activity.dlcButton)
                activity.showDetail(
                    activity.getString(2131689695),
                    activity.getString(
                        if (DlcManager.acceptsAltKind) {
                            2131689679
                        } else {
                            2131689678
                        }
                    )
                )
                activity.startActivity(
                    Intent(activity, DlcActivity::class.java)
                )
            }

            // Lets the user pick one of the mission packs.
            5 -> {
                activity.selectButton(activity.packLevelsButton)
                activity.showDetail(
                    activity.getString(2131689760),
                    activity.getString(2131689956)
                )

                // The same list is handed to the dialog listener (code 10), so a tapped row index
                // picks the pack at that position. With an empty list the dialog shows no rows,
                // only the negative button.
                val enabledPacks = DlcManager.listMissions(activity)
                AlertDialog.Builder(activity).apply {
                    setTitle(2131689760)
                    val names = enabledPacks.map { it.name }.toTypedArray()
                    setItems(names, DialogClickListener(activity, enabledPacks, 10))
                    // A null listener on a dialog button just dismisses the dialog.
                    setNegativeButton(2131689616, null)
                    show()
                }
            }

            // Bot count, bot skill and bots-against-players settings dialog.
            6 -> {
                activity.selectButton(activity.botsButton)
                activity.showDetail(
                    activity.getString(2131689527),
                    activity.getString(2131689525)
                )

                val dialogView = activity.layoutInflater.inflate(2131492903, null)
                val countLabel = dialogView.findViewById<TextView>(2131296331)
                val countSeekBar = dialogView.findViewById<SeekBar>(2131296330)
                val skillLabel = dialogView.findViewById<TextView>(2131296333)
                val skillSeekBar = dialogView.findViewById<SeekBar>(2131296332)
                val botsAgainstPlayers = dialogView.findViewById<SwitchCompat>(2131296334)
                val botSkills = activity.resources.getStringArray(2130903040)

                countSeekBar.max = GamePrefs.MAX_BOT_COUNT
                // SeekBar clamps progress to 0..max, so a stored count above MAX_BOT_COUNT shows
                // as the maximum.
                countSeekBar.progress = activity.prefs.botCount
                // Zero has its own text. Any other count goes into a format string, for example
                // progress 3 gives the format filled with 3.
                countLabel.text = if (countSeekBar.progress == 0) {
                    activity.getString(2131689522)
                } else {
                    activity.getString(2131689520, countSeekBar.progress)
                }

                // max is the last index, so every progress value is a valid index into botSkills.
                // With four skill names, the range is 0..3.
                skillSeekBar.max = botSkills.lastIndex
                skillSeekBar.progress = activity.prefs.botSkill
                // The clamped progress is used as the index, not the raw stored botSkill, so an
                // out-of-range preference cannot index past the array.
                skillLabel.text = activity.getString(2131689523, botSkills[skillSeekBar.progress])
                botsAgainstPlayers.isChecked = activity.prefs.prefs.getBoolean(
                    "botsAgainstPlayers",
                    false
                )

                // A single listener instance serves both bars. It gets both labels, the count bar
                // and the skill names.
                val changeListener = BotDifficultyListener(
                    countSeekBar,
                    countLabel,
                    activity,
                    skillLabel,
                    botSkills
                )
                // Listeners are attached only after the initial progress and checked state are
                // set, so loading the saved values does not fire them.
                countSeekBar.setOnSeekBarChangeListener(changeListener)
                skillSeekBar.setOnSeekBarChangeListener(changeListener)
                botsAgainstPlayers.setOnCheckedChangeListener(BotToggleListener(activity, 0))

                AlertDialog.Builder(activity).apply {
                    setTitle(2131689527)
                    setView(dialogView)
                    // The positive button only closes the dialog. The neutral one hands the click
                    // to ConfirmListener with code 2.
                    setPositiveButton(2131689698, null)
                    setNeutralButton(2131689526, ConfirmListener(activity, 2))
                    show()
                }
            }

            // Repair options: reinstall, plus rebuild when building is possible.
            7 -> {
                activity.selectButton(activity.repairButton)
                activity.showDetail(
                    activity.getString(2131689761),
                    activity.getString(2131690004)
                )

                // Each pair holds a string resource for the row label and the activity class the
                // row stands for. Reinstall is always row 0, and rebuild is added as row 1 only
                // when BuildStatusTask.canBuild allows it.
                val settingsList = buildList<Pair<Int, Class<*>>> {
                    add(Pair(2131690005, InstallActivity::class.java))
                    if (BuildStatusTask.canBuild(activity)) {
                        add(Pair(2131690003, BuildActivity::class.java))
                    }
                }

                AlertDialog.Builder(activity).apply {
                    setTitle(2131689761)
                    val names = settingsList.map { entry -> activity.getString(entry.first) }.toTypedArray()
                    // The dialog listener (code 9) receives the same list, so row indices line up
                    // with the pairs.
                    setItems(names, DialogClickListener(activity, settingsList, 9))
                    setNegativeButton(2131689616, null)
                    show()
                }
            }

            else -> when (actionIndex) {
                8 -> {
                    // In this branch and the ones using the same cast, the clicked view must be a
                    // Button; a null or non-Button view makes the cast throw.
                    activity.selectButton(view as Button)
                    activity.showDetail(
                        activity.getString(2131689797),
                        activity.getString(2131689715)
                    )
                    activity.startActivity(
                        Intent(activity, DriverActivity::class.java)
                    )
                }

                9 -> {
                    activity.selectButton(view as Button)
                    activity.showDetail(
                        activity.getString(2131689763),
                        activity.getString(2131690040)
                    )
                    activity.startActivity(
                        Intent(activity, SettingsActivity::class.java)
                    )
                }

                10 -> {
                    // Shows the crash report without changing the selected button or the detail
                    // panel, unlike index 11.
                    activity.showCrashReport()
                }

                11 -> {
                    activity.selectButton(view as Button)
                    activity.showDetail(activity.getString(2131690214), "")
                    activity.showCrashReport()
                }

                // Offers a prefilled bug report page or sharing the logs.
                12 -> {
                    activity.selectButton(view as Button)
                    activity.showDetail(
                        activity.getString(2131690009),
                        activity.getString(2131690006)
                    )

                    // gameInfo's second element is cast to String and sent as the game parameter.
                    val gameId = LogSharer.gameInfo.second as String
                    val oldActivityId = LogSharer.getVersionName(activity)
                    // Despite its name, version holds the device description and goes into the
                    // device parameter, while oldActivityId fills the version parameter. For
                    // example, manufacturer "M", model "P1" and release "13" give "M P1, Android
                    // 13". Uri.Builder encodes each value when appending it.
                    val version = "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}"
                    val safeBuildUri = Uri.parse("https://github.com/example-dev/aw-recomp/issues/new")
                        .buildUpon()
                        .appendQueryParameter("template", "bug-report.yml")
                        .appendQueryParameter("game", gameId)
                        .appendQueryParameter("version", oldActivityId)
                        .appendQueryParameter("device", version)
                        .build()

                    AlertDialog.Builder(activity).apply {
                        setTitle(2131690009)
                        setMessage(2131690007)
                        // The positive button passes the built Uri with code 7. The neutral one
                        // passes a MainActivityCallable with code 8.
                        setPositiveButton(2131690008, DialogClickListener(activity, safeBuildUri, 7))
                        setNeutralButton(
                            2131690120,
                            DialogClickListener(activity, MainActivityCallable(activity, 0), 8)
                        )
                        setNegativeButton(2131689616, null)
                        show()
                    }
                }

                13 -> {
                    activity.selectButton(view as Button)
                    activity.showDetail(
                        activity.getString(2131689756),
                        activity.getString(2131689657)
                    )
                    // An ACTION_VIEW intent with no app to handle it throws, and the exception is
                    // dropped, so only the detail text remains.
                    try {
                        activity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://launcher.example/discord")
                            )
                        )
                    } catch (_: Exception) {
                    }
                }

                14 -> {
                    activity.selectButton(activity.modsButton)
                    activity.showDetail(
                        activity.getString(2131689759),
                        activity.getString(2131689928)
                    )
                    activity.startActivity(
                        Intent(activity, SettingsActivity::class.java).apply {
                            // This opens the same SettingsActivity as index 9, but with the
                            // "mw2.tab" extra set to 3.
                            putExtra("mw2.tab", 3)
                        }
                    )
                }

                // Opens the releases page.
                15 -> {
                    activity.selectButton(activity.tu6Button)
                    if (activity.isTu6Build()) {
                        // Only in this case is the button's own label replaced, with the same
                        // string used as the detail title.
                        activity.tu6Button.text = activity.getString(2131689764)
                        activity.showDetail(
                            activity.getString(2131689764),
                            activity.getString(2131690177)
                        )
                    } else {
                        activity.showDetail(
                            activity.getString(2131689765),
                            activity.getString(2131690179)
                        )
                    }
                    try {
                        activity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://github.com/example-dev/aw-recomp/releases")
                            )
                        )
                    } catch (_: Throwable) {
                    }
                }

                // Runs the update check on a background thread.
                else -> {
                    activity.selectButton(activity.updatesButton)
                    activity.showDetail(activity.getString(2131689623), "")
                    // As a daemon thread it does not keep the process's VM from exiting, and the
                    // click returns at once. The block builds a BuildStatusTask and calls it
                    // through its invoke operator.
                    thread(
                        isDaemon = true,
                        name = "update-check",
                        block = { BuildStatusTask(activity, true, 2)() }
                    )
                }
            }
        }
    }
}
