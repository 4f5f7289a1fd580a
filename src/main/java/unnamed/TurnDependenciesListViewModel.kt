package unnamed

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syverio.appcompania.R
import kotlinx.coroutines.CoroutineScope
import repository.turn.TurnRepository
import kotlin.coroutines.CoroutineContext

/**
 * Taking a turn at the checkout: the stores (primary) and their service lines (secondary) from the
 * turn service, the name the turn is called by (searchText), then the ticket (TurnRepository).
 */
class TurnDependenciesListViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {

    override val coroutineContext: CoroutineContext get() = viewModelScope.coroutineContext

    val context: Context get() = getApplication()

    val turnRepository = TurnRepository()

    val primaryState = MutableLiveData<Array<String>>()
    val primaryLoading = MutableLiveData<Boolean>()
    val primaryError = MutableLiveData<String?>()
    val selectedPrimary = MutableLiveData<String?>()

    val secondaryState = MutableLiveData<Array<String>>()
    val secondaryLoading = MutableLiveData<Boolean>()
    val secondaryError = MutableLiveData<String?>()
    val selectedSecondary = MutableLiveData<String?>()

    /** The name the turn is called by. */
    val searchText = MutableLiveData<String>()
    val userData = MutableLiveData<UserProfile?>(SharedPreferenceUtils.getProfile(application))
    val initialImageUrl = MutableLiveData<String>()

    /** The turn taken, once the service gives it. */
    val ticket = MutableLiveData<TicketResponse>()

    /** This device's id for the turn service's pushes, once registered. */
    var deviceId: String = ""

    private var sites: List<Site> = emptyList()
    private var lines: List<LineAvailability> = emptyList()

    private val tokens: AppTokens? get() = SharedPreferenceUtils.getAppTokens(context, 1)

    fun fetchDependencies(tokens: AppTokens) {
        primaryLoading.value = true
        turnRepository.getSites(Environment.PROD, tokens.iaccessToken, tokens.accessToken, PARTNER_ID, { found ->
            sites = found
            primaryState.value = found.map { it.name }.toTypedArray()
            primaryLoading.value = false
        }, { errors ->
            primaryLoading.postValue(false)
            primaryError.postValue(errors.firstOrNull()?.message)
        })
    }

    /** A store was picked: its lines that take turns now are the secondary choices. */
    fun setSelectedPrimary(name: String) {
        selectedPrimary.value = name
        selectedSecondary.value = null
        val site = sites.firstOrNull { it.name == name } ?: return
        val tokens = tokens ?: return
        secondaryLoading.value = true
        turnRepository.getLineAvailableForSite(Environment.PROD, LineRequest(PARTNER_ID, site.siteId),
            tokens.iaccessToken, tokens.accessToken, { found ->
                lines = found.filter { it.available }
                secondaryState.value = lines.map { it.name }.toTypedArray()
                secondaryLoading.value = false
            }, { errors ->
                secondaryLoading.postValue(false)
                secondaryError.postValue(errors.firstOrNull()?.message)
            })
    }

    fun setSelectedSecondary(name: String) {
        selectedSecondary.value = name
    }

    /** The turn is called by the user's surname unless another name was typed. */
    fun setTurnSurname(lastName: String?) {
        if (searchText.value.isNullOrEmpty() && !lastName.isNullOrEmpty()) searchText.value = lastName
    }

    /** The device's push token is registered with the turn service, which tells it when the turn is called. */
    fun registerDevice(id: String, token: String) {
        val tokens = tokens ?: return
        val request = DeviceRequest(PARTNER_ID, id, token, "android", userData.value?.documentNumber.orEmpty())
        turnRepository.getDeviceAndRegister(Environment.PROD, tokens.iaccessToken, tokens.accessToken, request,
            { deviceId = id }, { errors ->
                primaryError.postValue(errors.firstOrNull()?.message)
            })
    }

    /** Takes a turn in the chosen store and line under the typed name. */
    fun submitTurnNumber() {
        val site = sites.firstOrNull { it.name == selectedPrimary.value } ?: return
        val line = lines.firstOrNull { it.name == selectedSecondary.value } ?: return
        val tokens = tokens ?: return
        val request = TicketRequest(PARTNER_ID, site.siteId, line.lineId, searchText.value.orEmpty(), deviceId,
            userData.value?.documentNumber.orEmpty())
        turnRepository.createTicket(Environment.PROD, request, tokens.iaccessToken, tokens.accessToken, { taken ->
            SharedPreferenceUtils.saveCurrentTurn(Appointment(siteId = taken.siteId, siteName = taken.siteName,
                lineId = taken.lineId, lineName = taken.lineName, documentNumber = request.documentNumber,
                ticketId = taken.ticketId, number = taken.number, status = taken.status), context)
            ticket.value = taken
            Toast.makeText(context, context.getString(R.string.turn_taken, taken.number), Toast.LENGTH_LONG).show()
        }, { errors ->
            primaryError.postValue(errors.firstOrNull()?.message)
        })
    }

    companion object {
        const val PARTNER_ID = "exito"
    }
}
