package unnamed

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A vertical group whose children's changes can be animated (setAnimationEnable). */
class AnimatedLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun setAnimationEnable(enable: Boolean) {
        layoutTransition = if (enable) LayoutTransition() else null
    }
}
