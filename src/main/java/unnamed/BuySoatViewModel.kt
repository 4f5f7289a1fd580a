package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.firebase.firestore.DocumentSnapshot

/** Buying a SOAT in a web view: the page's address comes from Firestore (soatUrl). */
class BuySoatViewModel(application: Application) : AndroidViewModel(application) {
    val soatUrl = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<Boolean>()

    fun onLoadParameters(document: DocumentSnapshot) {
        val url = document.getString("url")
        if (url.isNullOrEmpty()) error.value = true else soatUrl.value = url
    }

    /** The page's certificate was refused: the load stopped. */
    fun onSslError() {
        loading.value = false
        error.value = true
    }
}
