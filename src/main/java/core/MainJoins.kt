package core

/*
 * MainActivity's names for classes that exist under another name (one class, two names; the
 * constructors and members are the same).
 */

/** Clicks on the home screen's buttons, by kind 0..16. */
typealias MainClickListener = R.MainMenuClickListener

/** Switches on the home screen: kind 1 "autoLaunch", kind 0 "botsAgainstPlayers". */
typealias MainCheckedListener = R.PrefCheckListener

/** Buttons of the "several controllers" warning: 0 starts the game, 1 also stops the warning. */
typealias PadWarningListener = R.PadWarningListener

/** Posted work for the home screen: 0 the refresh-rate notice, 1 "no update", 2 the driver check. */
typealias ResumeRunnable = R.MainActivityRunnable

/** DownloadManager's completion broadcast: kind 1 hands the app update to the installer. */
typealias DownloadCompleteReceiver = R.DownloadReceiver

/** The performance statistics store. */
typealias LogQueueStore = R.LogQueueStore
