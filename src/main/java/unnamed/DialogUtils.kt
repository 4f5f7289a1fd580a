package unnamed

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.syverio.appcompania.R

/** The screens' common dialogs. */
object DialogUtils {
    /** No connection: a notice, closed by its button (then onAccept runs, when given). */
    fun noInternetDialog(context: Context, onAccept: DialogInterface.OnClickListener?): AlertDialog =
        AlertDialog.Builder(context)
            .setMessage(R.string.fashion_pdp_no_internet)
            .setPositiveButton(R.string.fashion_accept, onAccept)
            .create()
}
