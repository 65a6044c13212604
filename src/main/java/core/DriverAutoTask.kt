/*
 * Runs off the UI thread and hands its findings to the home screen only through runOnUiThread. Ref
 * holders carry the notice, status and offer into StartupTask. Three posts follow in order:
 * StartupTask, the reset of driverUpdateStarted, then, when allowed, the auto-launch refresh. The
 * main thread runs them in that order.
 */
package core

import com.mw2.recomp.MainActivity
import com.mw2.recomp.R
import R.DriverCatalog
import R.DriverRescue
import R.DriverRescueAction
import R.StartupTask
import R.StatusReport
import app.backdrop.DriverInstaller
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * The home screen's driver check, on its own thread: while the player has chosen no driver, the
 * app picks the one the game starts on (DriverCatalog.settle, which passes over drivers with a
 * failed verdict); then whether the driver the player picked is known to fail on this device
 * (DriverRescue's offer). With autoInstall the recommended driver is taken without asking;
 * otherwise the home screen shows the notice and the offer (StartupTask mode 1). With autoLaunch
 * the screen may start the game once there is nothing to tell. Once done, the screen may check
 * again (after the player switched driver, or on its next resume).
 */
class DriverAutoTask(
    @JvmField val activity: MainActivity,
    @JvmField val autoLaunch: Boolean,
    @JvmField val autoInstall: Boolean,
) : () -> Unit {
    override fun invoke() {
        // Ref boxes let StartupTask receive the same mutable cells this thread fills.
        val notice = Ref.ObjectRef<String?>()
        val status = Ref.ObjectRef<StatusReport?>()
        val offer = Ref.ObjectRef<Any?>()
        try {
            if (!activity.prefs.isDriverChoiceMade) {
                // The driver id is compared before and after settle, so the notice appears only
                // when settle really changed the driver, not on every check.
                val before = DriverCatalog.driverId(activity.prefs.driverDirectory)
                val picked = DriverCatalog.settle(activity, activity.defaultVariant, null)
                val after = activity.prefs.driverDirectory
                if (DriverCatalog.driverId(after) != before) {
                    DebugLog.log(activity, "driver: $picked")
                    // The home screen tells the player once which driver the game now starts on.
                    val label = if (after.isEmpty()) null else DriverInstaller.readDriverMeta(File(after))?.label
                    notice.element = activity.getString(R.string.driver_applied, label ?: activity.getString(R.string.driver_system))
                }
            }
            offer.element = DriverRescue.buildOffer(activity, activity.prefs)
        } catch (e: Throwable) {
            DebugLog.log(activity, "driver: the check failed: $e")
        }
        val found = offer.element
        // With autoInstall the offer is acted on and cleared, so StartupTask shows no offer and
        // the auto-launch below may go ahead.
        if (found != null && autoInstall) {
            // Choice 0 takes the recommended driver (DriverRescueClickListener's "take").
            DriverRescueAction(activity, found as R.DriverOffer, 0).invoke()
            offer.element = null
        }
        activity.runOnUiThread(StartupTask(activity, notice, status, offer))
        activity.runOnUiThread { activity.driverUpdateStarted = false }
        // An offer still pending blocks auto-launch so the player sees it first. hasAutoLaunched
        // is reset before refreshUi so that refresh may start the game again.
        if (autoLaunch && offer.element == null) {
            activity.runOnUiThread {
                // The screen may have closed while the check ran on its thread.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.hasAutoLaunched = false
                    activity.refreshUi()
                }
            }
        }
    }
}
