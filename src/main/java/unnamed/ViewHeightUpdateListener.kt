package unnamed

import android.animation.ValueAnimator
import android.view.View

/** Sets the view's height to the animated value (index 0: the only use, a height animation). */
class ViewHeightUpdateListener(private val view: View, private val index: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val params = view.layoutParams
        params.height = animation.animatedValue as Int
        view.layoutParams = params
    }
}
