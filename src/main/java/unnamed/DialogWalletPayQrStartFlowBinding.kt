/*
 * Inflates the wallet message layout without a parent and exposes its views under two sets of
 * names. One set is the layout's own ids, and the other is generic title, description and button
 * getters that return the same view objects.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/**
 * Binding of dialog_wallet_pay_qr_start_flow: the wallet's message dialog (its icon, title,
 * message, accept button and cancel row), under the names the QR and home screens use.
 */
class DialogWalletPayQrStartFlowBinding private constructor(private val rootView: View) : ViewBinding {
    val ivDialogIcon: ImageView = rootView.findViewById(R.id.ivDialogIcon)
    val tvwMessageTattle: TextView = rootView.findViewById(R.id.tvwMessageTattle)
    val tvwMessageText: TextView = rootView.findViewById(R.id.tvwMessageText)
    val btnAccept: Button = rootView.findViewById(R.id.btnAccept)
    val llCancel: View = rootView.findViewById(R.id.llCancel)
    /**
     * The aliases are getters over the same views, so setting text through title or
     * tvwMessageTattle changes one view.
     */
    val title: TextView get() = tvwMessageTattle
    val description: TextView get() = tvwMessageText
    val acceptButton: Button get() = btnAccept
    /**
     * secondaryButton and cancelButton both return the cancel row.
     */
    val secondaryButton: View get() = llCancel
    val cancelButton: View get() = llCancel

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = DialogWalletPayQrStartFlowBinding(inflater.inflate(R.layout.dialog_wallet_pay_qr_start_flow, null, false))
    }
}
