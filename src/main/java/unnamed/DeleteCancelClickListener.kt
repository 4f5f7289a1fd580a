/*
 * Closes the delete dialog, then asks the list's adapter to restore; no storage or view-model list
 * is touched here.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.syverio.appcompania.views.soat.fragments.SoatListFragment

/** "Cancelar" in the delete dialog: the consultation stays. */
class DeleteCancelClickListener(private val fragment: SoatListFragment, private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
        fragment.adapter.restore()
    }
}
