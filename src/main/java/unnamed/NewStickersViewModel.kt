/*
 * Loads the current promotion's stickers through StickersRepository and publishes the result,
 * loading flag and errors as LiveData. The success callback rebuilds the stickers list, the same
 * ArrayList object the adapter was built with. The user's picks are kept separately in
 * selectedStickers, without duplicates.
 */
package unnamed

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syverio.appcompania.models.securityrepository.GetAppTokens
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import repository.stickers.StickersRepository

/** The new stickers screen: the stickers of the current promotion (StickersRepository.getCurrentstickers). */
class NewStickersViewModel(application: Application) : AndroidViewModel(application) {

    val context: Context get() = getApplication()
    /** One slot per sticker collected. */
    val stickers = ArrayList<Boolean>()
    /**
     * Positions the user has picked, each at most once.
     */
    val selectedStickers = ArrayList<Int>()
    val stickersAdapter = StickersAdapter(stickers)
    val isLoading = androidx.lifecycle.MutableLiveData(true)
    val currentStickers = androidx.lifecycle.MutableLiveData<CurrentStickers?>()
    val errorMessage = androidx.lifecycle.MutableLiveData<Event<String?>?>()
    val alertMessage = androidx.lifecycle.MutableLiveData<String?>()
    val navigateToProfile = MutableLiveData<Boolean>()

    /**
     * Runs the block in viewModelScope, so it is cancelled when the view model is cleared.
     */
    fun launch(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch(block = block)

    /**
     * Callbacks use postValue, so they may arrive on any thread.
     */
    fun loadStickers(tokens: GetAppTokens, request: DocumentRequest) {
        isLoading.postValue(true)
        StickersRepository().getCurrentstickers(
            Environment.PROD, CurrentStickersRequest(request.documentNumber.toString()), tokens.iaccessToken, tokens.accessToken, "exito",
            { current ->
                stickers.clear()
                // The response gives a count, not a list: 3 yields [true, true, true]; zero or a
                // negative count leaves the list empty.
                repeat(current.stickers) { stickers.add(true) }
                currentStickers.postValue(current)
                isLoading.postValue(false)
            },
            { errors ->
                errorMessage.postValue(Event(errors.firstOrNull()?.message))
                // With an empty error list the event carries a null message.
                isLoading.postValue(false)
            }
        )
    }

    /** Without stored tokens or document the user is sent to log in through the profile. */
    fun handleMissingSession() {
        // setValue, unlike postValue in loadStickers, must be called on the main thread.
        isLoading.value = false
        navigateToProfile.setValue(true)
    }

    fun getSticker(position: Int?) {
        // A null position is ignored, and one already present is not added again.
        if (position != null && position !in selectedStickers) selectedStickers.add(position)
    }

    fun unSelectSticker(position: Int?) {
        // Removes the position as a value, not as an index; a position not in the list leaves it
        // unchanged.
        selectedStickers.remove(position)
    }
}
