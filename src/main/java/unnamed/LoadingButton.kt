package unnamed

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton

/** A button that says it is working: while loading it shows the loading text and cannot be tapped. */
class LoadingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MaterialButton(context, attrs) {

    private var label: CharSequence? = null

    fun showLoading() {
        if (label == null) label = text
        text = context.getString(com.syverio.appcompania.R.string.text_wallet_loading)
        isClickable = false
    }

    fun hideLoading() {
        label?.let { text = it }
        label = null
        isClickable = true
    }
}
