package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton

/** The screen's main button: its colour can be set, and its press animation switched off. */
class CtaButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MaterialButton(context, attrs) {

    /** The press animation the theme gave the button. */
    private val pressAnimator = stateListAnimator

    fun setAnimationEnable(enable: Boolean) {
        stateListAnimator = if (enable) pressAnimator else null
    }

    fun setBackGroundColor(color: Int) {
        background?.clearColorFilter()
        backgroundTintList = ColorStateList.valueOf(color)
    }
}
