package core

import com.mw2.recomp.MainActivity
import R.MainActivityCallable

/**
 * The home screen's background work run on its own thread, by kind (MainActivityCallable's):
 * 1 looks for disc images and hands the result to the screen.
 */
class DiscSearchTask(
    @JvmField val activity: MainActivity,
    @JvmField val kind: Int,
) : () -> Unit {
    override fun invoke() {
        MainActivityCallable(activity, kind).invoke()
    }
}
