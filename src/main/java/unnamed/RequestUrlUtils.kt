package unnamed

/** The wallet's message dialogs. */
object RequestUrlUtils {
    // wallet: a message dialog of the wallet (title, text, button); its answer goes to listener
    fun createWalletDialog(context: android.content.Context, model: com.syverio.appcompania.models.utilities.DialogWalletModel,
                           dialogTitle: String?, listener: DialogResultListener): androidx.appcompat.app.AlertDialog =
        androidx.appcompat.app.AlertDialog.Builder(context)
            .setTitle(model.title)
            .setMessage(model.message)
            .setIcon(model.drawable)
            .setCancelable(false)
            .setPositiveButton(model.buttonConfirmLabel) { _, _ -> listener.onDialogResult(model.buttonConfirmLabel, dialogTitle ?: model.title) }
            .create()

    // wallet registration: the same dialog whose button runs onAccept, its answer going to listener
    fun createWalletDialog(context: android.content.Context, model: com.syverio.appcompania.models.utilities.DialogWalletModel,
                           onAccept: (() -> Unit)?, listener: DialogActionListener): androidx.appcompat.app.AlertDialog =
        androidx.appcompat.app.AlertDialog.Builder(context)
            .setTitle(model.title)
            .setMessage(model.message)
            .setIcon(model.drawable)
            .setCancelable(false)
            .setPositiveButton(model.buttonConfirmLabel) { _, _ ->
                listener.onDialogAction(model.buttonConfirmLabel, model.title)
                onAccept?.invoke()
            }
            .create()
}
