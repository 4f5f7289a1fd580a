package unnamed

import android.view.View
import android.widget.TextView
import com.syverio.appcompania.R

/**
 * Binding of dialog_check_price_permissions: why a permission is needed, a button to the app's
 * settings, one to go on without it, one to ask again and a close button, under the names the
 * price checker, find us and the wallet give them.
 */
class DialogCheckPricePermissionsBinding private constructor(val root: View) {
    val messageText: TextView = root.findViewById(R.id.messageText)
    val primaryButton: View = root.findViewById(R.id.primaryButton)
    val secondaryButton: View = root.findViewById(R.id.secondaryButton)
    val retryButton: View = root.findViewById(R.id.retryButton)
    val closeButton: View = root.findViewById(R.id.closeButton)

    val txtMessage: TextView get() = messageText
    val textDescription: TextView get() = messageText
    val btnAppSettings: View get() = primaryButton
    val buttonConfigure: View get() = primaryButton
    val btnContinue: View get() = secondaryButton
    val buttonCancel: View get() = secondaryButton
    val btnGrantPermissions: View get() = retryButton
    val buttonClose: View get() = closeButton

    companion object {
        fun bind(view: View) = DialogCheckPricePermissionsBinding(view)
    }
}
