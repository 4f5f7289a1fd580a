package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/** The SOAT lobby: consult (or buy) a SOAT, or reach the insurer by WhatsApp or phone. */
class SoatLobbyViewModel(application: Application) : AndroidViewModel(application) {

    /** The option tapped: CONSULT or BUY. */
    val onClick = MutableLiveData<Int>()
    val onWhatsAppClick = MutableLiveData<Boolean>()
    val onCallClick = MutableLiveData<Boolean>()

    /** Whether the lobby goes on to the saved consultations when it shows again. */
    var registerVisibility = false

    fun onConsultClick() { onClick.value = CONSULT }
    fun onBuyClick() { onClick.value = BUY }
    fun onWhatsApp() { onWhatsAppClick.value = true }
    fun onCall() { onCallClick.value = true }

    companion object {
        const val CONSULT = 1
        const val BUY = 2
    }
}
