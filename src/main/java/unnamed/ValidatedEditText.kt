package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.syverio.appcompania.views.utilities.CustomEditText

/**
 * The text box of a CustomEditText field: validate() runs the field's checks (and shows their
 * error), resetState() clears it.
 */
class ValidatedEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextInputEditText(context, attrs) {

    /** The field around this box. */
    private val field: CustomEditText?
        get() {
            var view: View? = parent as? View
            while (view != null && view !is CustomEditText) view = view.parent as? View
            return view as? CustomEditText
        }

    fun validate(): Boolean = field?.validate() ?: !text.isNullOrBlank()

    fun resetState() {
        field?.resetError()
        error = null
    }
}
