package app.backdrop

import android.animation.ValueAnimator
import android.view.View
import com.mw2.recomp.BackdropView
import ui.ViewHolder

/**
 * kind 0 wraps a DriverInstaller and kind 1 a BackdropView; it picks the update branch.
 */
class BackdropUpdateListener : ValueAnimator.AnimatorUpdateListener {
    val kind: Int
    val target: Any

    constructor(driverInstaller: DriverInstaller, v: View) {
        kind = 0
        target = driverInstaller
    }

    constructor(x: BackdropView) {
        kind = 1
        target = x
    }

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val target = target
        when (kind) {
            0 -> {
                (((target as DriverInstaller).value as ViewHolder).view.parent as View).invalidate()
                return
            }
            else -> {
                (target as BackdropView).progress = animator.animatedValue as Float
                target.postInvalidateOnAnimation()
                return
            }
        }
    }
}
