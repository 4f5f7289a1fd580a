/*
 * Holds the delete dialog's two buttons, looked up once when bind wraps an already inflated view.
 * The caller sets their click handlers.
 */
package unnamed

import android.view.View
import android.widget.Button
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/** Binding of dialog_soat_delete: cancel and confirm. */
class DialogSoatDeleteBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * If the layout lacks either id, bind fails with an exception here.
     */
    val buttonSoatDeleteCancel: Button = rootView.findViewById(R.id.buttonSoatDeleteCancel)
    val buttonSoatDeleteConfirm: Button = rootView.findViewById(R.id.buttonSoatDeleteConfirm)

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View): DialogSoatDeleteBinding = DialogSoatDeleteBinding(view)
    }
}
