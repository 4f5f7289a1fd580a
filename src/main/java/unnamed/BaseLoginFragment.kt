package unnamed

import android.graphics.Color
import com.google.android.material.snackbar.Snackbar

/** Base of the alternative login's password screens: their messages show in a snackbar. */
abstract class BaseLoginFragment : BaseFragment() {

    /** A refusal or an error: red snackbar. */
    fun snackbarNegative(message: String) = snackbar(message, NEGATIVE_COLOR)

    /** The step went well: green snackbar. */
    fun snackbarPositive(message: String) = snackbar(message, POSITIVE_COLOR)

    private fun snackbar(message: String, color: Int) {
        val root = view ?: return
        Snackbar.make(root, message, Snackbar.LENGTH_LONG).setBackgroundTint(color).setTextColor(Color.WHITE).show()
    }

    companion object {
        private val NEGATIVE_COLOR = Color.parseColor("#C62828")
        private val POSITIVE_COLOR = Color.parseColor("#2E7D32")
    }
}
