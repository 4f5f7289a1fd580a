package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/** Binding of dialog_check_price_permissions: a permission denied for good and the way to the settings. */
class DialogCheckPricePermissionsBinding private constructor(private val rootView: View) : ViewBinding {
    val textDescription: TextView = rootView.findViewById(R.id.textDescription)
    val buttonConfigure: Button = rootView.findViewById(R.id.buttonConfigure)
    val buttonCancel: Button = rootView.findViewById(R.id.buttonCancel)
    val buttonClose: View = rootView.findViewById(R.id.buttonClose)
    val txtMessage: TextView = rootView.findViewById(R.id.txtMessage)
    val btnContinue: Button = rootView.findViewById(R.id.btnContinue)
    val btnGrantPermissions: Button = rootView.findViewById(R.id.btnGrantPermissions)
    val btnAppSettings: Button = rootView.findViewById(R.id.btnAppSettings)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = DialogCheckPricePermissionsBinding(view)
    }
}
