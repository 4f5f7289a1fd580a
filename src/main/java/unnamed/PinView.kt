package unnamed

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The SMS code's field: six digits; its underline takes the line color given (red on a wrong code). */
class PinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    var lineColor: Int = 0
        private set
    private var animationEnabled = true

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(LENGTH))
    }

    fun setLineColor(color: Int) {
        lineColor = color
        backgroundTintList = android.content.res.ColorStateList.valueOf(color)
    }

    fun setAnimationEnable(enabled: Boolean) {
        animationEnabled = enabled
    }

    companion object {
        const val LENGTH = 6
    }
}
