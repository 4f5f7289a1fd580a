package unnamed

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.R

/** A picker's box that says "Cargando…" and takes no taps while its choices load. */
class LoadingFieldLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextInputLayout(context, attrs) {

    var isDoneLoading: Boolean = true
        set(value) {
            field = value
            isEnabled = value
            helperText = if (value) null else context.getString(R.string.turn_loading)
        }
}
