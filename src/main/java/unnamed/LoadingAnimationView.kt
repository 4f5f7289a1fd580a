package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The loading animation of a screen: it counts as running once played. */
class LoadingAnimationView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var isAnimating = false
        private set

    fun playAnimation() {
        isAnimating = true
    }

    fun cancelAnimation() {
        isAnimating = false
    }
}
