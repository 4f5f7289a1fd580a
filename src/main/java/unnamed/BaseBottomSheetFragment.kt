package unnamed

import android.app.Dialog
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Base of the app's bottom sheets: a sheet builds its dialog in createDialog, with dialogTheme. */
abstract class BaseBottomSheetFragment : BottomSheetDialogFragment() {
    val dialogTheme: Int get() = theme

    open fun createDialog(): Dialog = BottomSheetDialog(requireContext(), dialogTheme)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = createDialog()
}
