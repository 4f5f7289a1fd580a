/*
 * Loads the user's stickers through StickersRepository and publishes them as LiveData. On success
 * it rebuilds stickerList, sets uiState and stickersLiveData, and clears loading. On failure it
 * posts the errors and clears loading.
 */
package unnamed

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import repository.stickers.StickersRepository

/** The user's stickers of the current event (StickersRepository.getStickers). */
class StickersViewModel(application: Application) : AndroidViewModel(application) {

    val appContext: Context get() = getApplication()
    val loadingLiveData = MutableLiveData(false)
    val stickersLiveData = MutableLiveData<Stickers>()
    val errorLiveData = MutableLiveData<List<ServiceError>>()
    /** The event's slots: true for each sticker collected. */
    val stickerList = mutableListOf<Boolean>()
    val firebaseData = StickersFirebaseData()
    /** What the screen shows: the stickers once they come. */
    val uiState = MutableLiveData<Stickers?>(null)

    fun launch(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch(block = block)

    fun fetchStickers(tokens: AppTokens, request: StickersRequest) {
        StickersRepository().getStickers(
            Environment.PROD, request, tokens.iaccessToken, tokens.accessToken, "exito",
            { stickers ->
                val slots = maxOf(firebaseData.maxEvent, stickers.stickers)
                // The slot count is the larger of firebaseData.maxEvent and the collected count,
                // so every sticker collected still gets a true slot. For example, max 5 and count
                // 3 give true, true, true, false, false.
                stickerList.clear()
                for (i in 0 until slots) stickerList.add(i < stickers.stickers)
                uiState.value = stickers
                stickersLiveData.value = stickers
                loadingLiveData.value = false
            },
            { errors -> errorLiveData.postValue(errors); loadingLiveData.postValue(false) }
        )
    }
}
