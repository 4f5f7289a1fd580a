package unnamed

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.R

/**
 * The password confirmation field: showError() marks it as required; hideError() clears its own
 * error (the screen tells a mismatch elsewhere).
 */
class ConfirmPasswordLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextInputLayout(context, attrs) {

    fun showError() {
        error = context.getString(R.string.create_account_mandatory)
    }

    fun hideError() {
        error = null
    }

    /** Nothing typed: the field is required. */
    fun showEmptyError() = showError()

    /** The confirmation differs from the password. */
    fun showInvalidError() {
        error = context.getString(R.string.passwords_mismatch)
    }
}
