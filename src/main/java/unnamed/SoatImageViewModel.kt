package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/** The SOAT certificate shown as an image: the Base64 text given and its bytes. */
class SoatImageViewModel(application: Application) : AndroidViewModel(application) {
    var soat: String = ""
    var byteArray: ByteArray? = null
    /** The image could not be shown. */
    val onError = MutableLiveData<Boolean>()
    /** The text given is not Base64. */
    val onClick = MutableLiveData<Boolean>()
    /** Back to the saved consultations. */
    fun onBack() { onClick.value = false }
}
