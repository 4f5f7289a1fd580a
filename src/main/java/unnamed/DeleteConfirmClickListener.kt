package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.soat.fragments.SoatListFragment

/**
 * "Eliminar" in the delete dialog: the consultation at [position] leaves the saved ones; with none
 * left, the SOAT lobby opens the consult next ("isSoatListClear").
 */
class DeleteConfirmClickListener(
    private val fragment: SoatListFragment,
    private val dialog: AlertDialog,
    private val position: Int,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
        val storage = fragment.getStorageDataHelper()
        storage.deleteSoatItem(position)
        fragment.viewModel.soatItems.removeAt(position)
        fragment.adapter.remove(position)
        fragment.viewModel.onItemCount()
        if (fragment.viewModel.soatItems.isEmpty()) {
            storage.saveBoolean("isSoatListClear", true)
            fragment.findNavController().popBackStack()
        }
    }
}
