package unnamed

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.R

/** A text field's frame that marks the field as missing or wrong (showError) or clears it. */
class ErrorTextInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextInputLayout(context, attrs) {

    fun showError() {
        error = context.getString(R.string.str_healthylife_field_error)
    }

    fun clearError() {
        error = null
    }
}
