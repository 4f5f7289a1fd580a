package unnamed

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A loading dialog (a spinner that can't be cancelled); dismissed runs when it closes. `I` and
 * `f0()` are the library's dialog and dismiss() under their short names.
 */
class LoadingDialogFragment(val type: Int = 1, private val dismissed: () -> Unit = {}) : DialogFragment() {

    val I: Dialog? get() = dialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireContext()).setView(ProgressBar(requireContext())).create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissed()
    }
}
