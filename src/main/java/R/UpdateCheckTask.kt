package R

import com.mw2.recomp.MainActivity

/** The update check run on its own thread from the updates button: BuildStatusTask mode 2. */
class UpdateCheckTask(
    @JvmField val activity: MainActivity,
    @JvmField val byApp: Boolean,
    @JvmField val mode: Int,
) : () -> Unit {
    override fun invoke() {
        BuildStatusTask(activity, byApp, mode).invoke()
    }
}
