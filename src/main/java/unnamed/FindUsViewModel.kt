package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import repository.content.ContentRepository

/** Find us: the session's tokens its requests carry, the stores near the position, and what the screen observes (errors, response code, status). */
class FindUsViewModel : ViewModel() {
    var accessToken: String = ""
    var iAccessToken: String = ""
    val error = MutableLiveData<List<ServiceError>>()
    val responseCode = MutableLiveData<Int>()
    val status = MutableLiveData<Int>()
    val dependencies = MutableLiveData<List<Dependency>>()
    private val contentRepository = ContentRepository()

    /** Asks the content service for the stores near [position]; a failure goes to error. */
    fun getDependencies(position: Position) {
        contentRepository.getDependencies(
            Environment.PROD, iAccessToken, accessToken, position, "exito",
            { dependencies.postValue(it) },
            { error.postValue(it) }
        )
    }
}
