package app.backdrop

import android.app.ActivityManager
import android.app.ApplicationExitInfo

/** Android's record of how this app's processes ended (API 30+). */
object ExitReasons {
    /** The recorded exits of the package's processes, newest first. */
    @JvmStatic
    fun historicalReasons(manager: ActivityManager, packageName: String): List<ApplicationExitInfo> =
        manager.getHistoricalProcessExitReasons(packageName, 0, 0)
}
