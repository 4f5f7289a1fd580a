/*
 * Binds the SOAT lobby's four buttons to a SoatLobbyViewModel. Each tap calls the matching model
 * method, which sets that model's LiveData for the screen to act on.
 */
package unnamed

import android.view.View
import android.widget.Button
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R

/** Binding of fragment_soat_lobby: consult, buy, WhatsApp and call, each telling the view model. */
class SoatLobbyBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val consultButton: Button = root.findViewById(R.id.consultButton)
    val buyButton: Button = root.findViewById(R.id.buyButton)
    val whatsappButton: Button = root.findViewById(R.id.whatsappButton)
    val callButton: Button = root.findViewById(R.id.callButton)

    var soatLobbyViewModel: SoatLobbyViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    /**
     * Listeners read soatLobbyViewModel at tap time, so taps made before a model is set are
     * ignored. A model set later needs no rewiring.
     */
    init {
        consultButton.setOnClickListener { soatLobbyViewModel?.onConsultClick() }
        buyButton.setOnClickListener { soatLobbyViewModel?.onBuyClick() }
        whatsappButton.setOnClickListener { soatLobbyViewModel?.onWhatsApp() }
        callButton.setOnClickListener { soatLobbyViewModel?.onCall() }
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = SoatLobbyBinding(bindingComponent, view)
    }
}
