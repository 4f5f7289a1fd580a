package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/** Binding of dialog_check_price_far_away: no store near the position. */
class DialogCheckPriceFarAwayBinding private constructor(private val rootView: View) : ViewBinding {
    val txtMessage: TextView = rootView.findViewById(R.id.txtMessage)
    val btnContinue: Button = rootView.findViewById(R.id.btnContinue)
    val btnChangePosition: Button = rootView.findViewById(R.id.btnChangePosition)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = DialogCheckPriceFarAwayBinding(view)
    }
}
