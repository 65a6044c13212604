/*
 * Handles the results of the home screen's launchers, switching on kind; any kind other than 4
 * matches no branch and is ignored.
 */
package results

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.mw2.recomp.MainActivity

/**
 * Results of screens the home screen starts, by kind: 4 is the setup wizard's; when it finished
 * (RESULT_OK) the screen may auto-launch again, and it shows the new state either way.
 */
class SetupResultCallback(
    @JvmField val kind: Int,
    @JvmField val activity: MainActivity,
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            4 -> {
                // hasAutoLaunched is cleared before refreshUi, so the refreshed screen treats the
                // auto-launch as not yet done.
                if (result.resultCode == android.app.Activity.RESULT_OK) activity.hasAutoLaunched = false
                activity.refreshUi()
            }
        }
    }
}
