package unnamed

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.syverio.appcompania.R

/** Small dialogs and messages of the lobby. */
object LobbyDialogs {

    /** Shows message in an INFO snackbar over root. */
    fun showMessage(root: View, context: Context, message: String) {
        val snackbar = CustomSnackbar.make(root, message, SnackbarStyle.INFO, null) ?: return
        val padding = context.resources.getDimensionPixelSize(R.dimen.lobby_margin)
        snackbar.view.setPadding(padding, 0, padding, padding)
        snackbar.show()
    }

    /** Asks whether to go to the cart, which holds cartItems products. */
    fun createCartDialog(context: Context, cartItems: Int, onGoToCart: () -> Unit): Dialog =
        AlertDialog.Builder(context)
            .setTitle(R.string.lobby_cart_dialog_title)
            .setMessage(context.getString(R.string.lobby_cart_dialog_message, cartItems))
            .setPositiveButton(R.string.lobby_cart_dialog_go_to_cart) { dialog, _ ->
                dialog.dismiss()
                onGoToCart()
            }
            .setNegativeButton(R.string.lobby_cart_dialog_keep_buying) { dialog, _ -> dialog.dismiss() }
            .create()

    /** As above, for the cart's list of items. */
    fun createCartDialog(context: Context, cartItems: Collection<*>?, onGoToCart: () -> Unit): Dialog =
        createCartDialog(context, cartItems?.size ?: 0, onGoToCart)
}
