package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Find us: the session's tokens its requests carry, and what the screen observes (errors, response code, status). */
class FindUsViewModel : ViewModel() {
    var accessToken: String = ""
    var iAccessToken: String = ""
    val error = MutableLiveData<List<ServiceError>>()
    val responseCode = MutableLiveData<Int>()
    val status = MutableLiveData<Int>()
}
