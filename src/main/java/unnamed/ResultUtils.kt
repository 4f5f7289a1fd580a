package unnamed

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

/** Decodes a reply into the given class with the repository's Json (its serializer found in module). */
object ResultUtils {
    // wallet money screens
    /**
     * A result dialog (title, message, icon) with one "Cerrar" button; the listener is told the
     * button's label and the title when it is tapped.
     */
    fun showResultDialog(
        context: android.content.Context, view: android.view.View?, title: String?, message: String?,
        iconResId: Int?, listener: AlertDialogListener?
    ): androidx.appcompat.app.AlertDialog {
        val close = context.getString(com.syverio.appcompania.R.string.analytics_element_cerrar)
        val builder = androidx.appcompat.app.AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(close) { _, _ -> listener?.onDialogAction(close, title.orEmpty()) }
        view?.let { builder.setView(it) }
        iconResId?.let { builder.setIcon(it) }
        return builder.show()
    }

    // wallet: an unexpected answer of the wallet service
    /** The wallet's error dialog: closing it runs onClose (the wallet closes). */
    fun showErrorDialog(activity: android.app.Activity, onClose: () -> Unit) {
        androidx.appcompat.app.AlertDialog.Builder(activity)
            .setTitle(com.syverio.appcompania.R.string.error_title)
            .setMessage(com.syverio.appcompania.R.string.error_generic)
            .setCancelable(false)
            .setPositiveButton(com.syverio.appcompania.R.string.general_accept) { _, _ -> onClose() }
            .show()
    }
}
