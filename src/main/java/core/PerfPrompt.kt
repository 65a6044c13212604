/*
 * Shows the dialog that asks about sending performance statistics and makes no check of its own
 * about whether to show it. Send and Never both record VERSION as prompted and set the choice
 * through LogQueueStore, while the neutral button only dismisses.
 */
package core

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.mw2.recomp.MainActivity
import com.mw2.recomp.R
import R.LogQueueStore
import java.lang.ref.WeakReference

/**
 * Asks the player whether to send performance statistics; Send or Never is kept (LogQueueStore),
 * "Ask later" leaves the prompt for a later start.
 */
object PerfPrompt {
    /** The prompt's version: a new wording asks again. */
    const val VERSION = 6

    /** The home screen that showed the prompt last, so one screen asks once. */
    @JvmField
    var activityRef: WeakReference<MainActivity> = WeakReference(null)

    @JvmStatic
    fun show(activity: Activity) {
        // The button callbacks hold the application context, so a click after the dialog closes
        // keeps no screen alive.
        val context = activity.applicationContext
        AlertDialog.Builder(activity)
            .setTitle(R.string.perf_prompt_title)
            .setMessage(R.string.perf_prompt_text)
            .setPositiveButton(R.string.perf_prompt_send) { _, _ -> LogQueueStore.markPrompted(context, VERSION); LogQueueStore.setEnabled(context, true) }
            .setNegativeButton(R.string.perf_prompt_never) { _, _ -> LogQueueStore.markPrompted(context, VERSION); LogQueueStore.setEnabled(context, false) }
            .setNeutralButton(R.string.perf_prompt_later, null)
            .show()
    }
}
