package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.models.healthylife.RelationShipCustom
import repository.healthylife.HealthyLifeRepository

/**
 * The user's family group in healthy life: its members (HealthyLifeRepository.getFamilyGroupByClient),
 * the relationships a member may have (getRelationShips), and the group saved with the members
 * added on the screen (saveFamilyGroup). The screen deletes a member itself (deleteFamilyGroup).
 */
class FamilyGroupViewModel(application: Application) : AndroidViewModel(application) {

    val app: Application get() = getApplication()

    val repository = HealthyLifeRepository()

    val familyGroupAdapter = FamilyGroupAdapter()

    /** The members shown, newest first. */
    val familyGroups = MutableLiveData<MutableList<FamilyGroup>>(mutableListOf())

    val relations = MutableLiveData<List<RelationShipCustom>>()

    val isLoading = MutableLiveData(false)

    /** A request failed; message says why. */
    val isError = MutableLiveData<Boolean>()
    val message = MutableLiveData<String?>()

    /** The client whose group this is (from the user's profile). */
    private var client: ClientRequest? = null

    private val showMembers = Observer<MutableList<FamilyGroup>> { familyGroupAdapter.submit(it.orEmpty()) }

    init {
        familyGroups.observeForever(showMembers)
        relations.observeForever { familyGroupAdapter.relations = it.orEmpty() }
    }

    override fun onCleared() {
        familyGroups.removeObserver(showMembers)
    }

    private fun fail(errors: List<ServiceError>) {
        message.postValue(errors.firstOrNull()?.message ?: app.getString(R.string.str_healthylife_error))
        isLoading.postValue(false)
        isError.postValue(true)
    }

    private fun failLoad(errors: List<ServiceError>) {
        client = null
        fail(errors)
    }

    /** The relationships and the group of the user with that profile. */
    fun loadFamilyGroup(profile: UserProfile) {
        // Once for the screen unless loading failed (a cached profile and then the fresh one both report it got).
        if (client != null) return
        val tokens = SharedPreferenceUtils.getAppTokens(app, 1)
        if (tokens == null || profile.documentNumber.isNullOrEmpty()) {
            message.value = app.getString(R.string.str_healthylife_login_required)
            isError.value = true
            return
        }
        val request = HealthyLifeSplashViewModel.clientRequestOf(profile)
        client = request
        isLoading.value = true
        // The relationships first (the member form and the rows name them), then the group.
        repository.getRelationShips(Environment.PROD, tokens.iaccessToken, tokens.accessToken, "exito", { answer ->
            if (answer.errors.isNotEmpty()) return@getRelationShips failLoad(answer.errors)
            relations.postValue(answer.result.relationships.map {
                RelationShipCustom(it.description, it.id, it.name, it.urlImageActive, it.urlImageDisabled)
            })
            loadMembers(tokens, request)
        }, ::failLoad)
    }

    private fun loadMembers(tokens: AppTokens, request: ClientRequest) {
        repository.getFamilyGroupByClient(
            Environment.PROD, tokens.iaccessToken, tokens.accessToken,
            request.documentType.toString(), request.documentNumber, "exito",
            { answer ->
                val group = answer.data
                when {
                    group != null -> familyGroups.postValue(group.members.toMutableList())
                    // No group yet: an empty one, to which members are added.
                    answer.errors.all { it.code == "404" } -> familyGroups.postValue(mutableListOf())
                    else -> return@getFamilyGroupByClient failLoad(answer.errors)
                }
                isLoading.postValue(false)
            },
            ::failLoad
        )
    }

    /** Saves the group with the members shown; saved runs once the service has kept it. */
    fun saveFamilyGroup(saved: () -> Unit) {
        val tokens = SharedPreferenceUtils.getAppTokens(app, 1)
        val request = client
        if (tokens == null || request == null) {
            isError.value = true
            return
        }
        isLoading.value = true
        repository.saveFamilyGroup(
            Environment.PROD, tokens.iaccessToken, tokens.accessToken,
            FamilyGroupRequest(request.documentType, request.documentNumber, familyGroups.value.orEmpty()),
            "exito",
            { answer ->
                val group = answer.result
                if (answer.errors.isNotEmpty() || group == null) return@saveFamilyGroup fail(answer.errors)
                familyGroups.postValue(group.members.toMutableList())
                isLoading.postValue(false)
                saved()
            },
            ::fail
        )
    }

    /** The member at position was deleted by the service. */
    fun onMemberDeleted(position: Int) {
        val members = familyGroups.value ?: return
        if (position in members.indices) members.removeAt(position)
        familyGroups.value = members
        isLoading.value = false
    }
}
