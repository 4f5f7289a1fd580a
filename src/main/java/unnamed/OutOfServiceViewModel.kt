package unnamed

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/** The out-of-service page: the description shown (from the redirect, or the default text). */
class OutOfServiceViewModel(application: Application) : AndroidViewModel(application) {

    val context: Context
        get() = getApplication()

    val outOfServiceDescription = MutableLiveData<String?>()
}
