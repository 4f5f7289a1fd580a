package unnamed

import android.view.View
import android.widget.TextView
import com.syverio.appcompania.R

/**
 * Binding of dialog_check_price_far_away: its message and two buttons, "Continuar aquí" (stay) and
 * "Cambiar ubicación" (leave / try another position), under the names the price checker and find
 * us give them.
 */
class DialogCheckPriceFarAwayBinding private constructor(val root: View) {
    val txtMessage: TextView = root.findViewById(R.id.txtMessage)
    val acceptButton: View = root.findViewById(R.id.acceptButton)
    val cancelButton: View = root.findViewById(R.id.cancelButton)

    val btnContinue: View get() = acceptButton
    val btnChangePosition: View get() = cancelButton

    companion object {
        fun bind(view: View) = DialogCheckPriceFarAwayBinding(view)
    }
}
