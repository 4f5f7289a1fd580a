package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.syverio.appcompania.views.findus.FindUsFragment

/** "Continue" of Find us' dialogs (0 permissions, 1 no store near): the dialog closes. */
class DialogDismissClickListener(private val dialog: AlertDialog?, private val fragment: FindUsFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog?.dismiss()
    }
}
