/*
 * Binds fragment_wallet_send_confirm to a WalletSendViewModel: the views are found once from the
 * root, messageInput is bound both ways to the model's confirmation, and isLoading is observed so
 * render can disable the WhatsApp button while loading is true.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.wallet.WalletSendViewModel

/** Binding of fragment_wallet_send_confirm: who receives, the phone, the amount, the message and the two buttons. */
class WalletSendConfirmBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val nameUserSend: TextView = root.findViewById(R.id.nameUserSend)
    val phoneNumber: TextView = root.findViewById(R.id.phoneNumber)
    val amount: TextView = root.findViewById(R.id.amount)
    val messageInput: TextView = root.findViewById(R.id.messageInput)
    val btSend: Button = root.findViewById(R.id.btSend)
    val btnWhatsApp: Button = root.findViewById(R.id.btnWhatsApp)

    /**
     * The init registrations read the model through lambdas, so they see whichever model is set
     * here when they run.
     */
    var viewModel: WalletSendViewModel? = null
        set(value) { field = value; bindViewModel() }

    init {
        twoWay(messageInput, { viewModel?.confirmation })
        observe { viewModel?.isLoading }
    }

    override fun render() {
        // A null model or loading value counts as not loading; render changes only btnWhatsApp.
        btnWhatsApp.isEnabled = viewModel?.isLoading?.value != true
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = WalletSendConfirmBinding(bindingComponent, view)
    }
}
