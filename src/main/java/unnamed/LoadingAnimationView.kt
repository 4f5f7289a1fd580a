package unnamed

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The loading animation of a screen: a spinner that runs once played. */
class LoadingAnimationView(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {
    var isAnimating = false
        private set

    fun playAnimation() {
        isAnimating = true
        isIndeterminate = true
    }
}
