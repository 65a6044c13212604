/*
 * Drives a BackdropView from a ValueAnimator: on each frame, the animator's current Float goes
 * into the view's progress and a redraw is requested.
 */
package app.backdrop

import android.animation.ValueAnimator
import android.view.View
import com.mw2.recomp.BackdropView

/**
 * kind 1 wraps a BackdropView; it picks the update branch.
 */
class BackdropUpdateListener : ValueAnimator.AnimatorUpdateListener {
    val kind: Int
    val target: Any

    constructor(x: BackdropView) {
        kind = 1
        target = x
    }

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val target = target
        when (kind) {
            else -> {
                (target as BackdropView).progress = animator.animatedValue as Float
                // Runs after progress is set, so the next frame draws the new value.
                target.postInvalidateOnAnimation()
                return
            }
        }
    }
}
