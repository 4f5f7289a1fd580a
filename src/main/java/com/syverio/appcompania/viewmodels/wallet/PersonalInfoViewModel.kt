package com.syverio.appcompania.viewmodels.wallet

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.models.wallet.CreatedWallet
import com.syverio.appcompania.models.wallet.TermWallet
import com.syverio.appcompania.models.wallet.WalletReferredCode
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import repository.tuya.TuyaRepository
import unnamed.BaseViewModel
import unnamed.ConcatUtils
import unnamed.CreateWalletRequest
import unnamed.CreateWalletResponse
import unnamed.CreateWalletUseCase
import unnamed.ErrorUtils
import unnamed.GetProfileUseCase
import unnamed.GetTermsWalletUseCase
import unnamed.SaveWalletIdentifiersUseCase
import unnamed.ServiceError
import unnamed.UserProfile

class PersonalInfoViewModel(
    getProfileUseCase: GetProfileUseCase,
    private val getTermsWalletUseCase: GetTermsWalletUseCase,
    private val createWalletUseCase: CreateWalletUseCase,
    private val saveWalletIdentifiersUseCase: SaveWalletIdentifiersUseCase
) : BaseViewModel(), CoroutineScope,
    CreateWalletUseCase.Listener {

    //tuya repository
    var tuyaRepository = TuyaRepository()

    /**
     * The profile is read once, at construction. Later profile changes are not seen.
     */
    val userProfile: UserProfile? = getProfileUseCase.userRepository.getProfile(getProfileUseCase.context)
    val job = Job()
    val isLoading = MutableLiveData<Boolean>(false)
    var termsWallet = TermWallet("", "")
    var day = String()
    var month = String()
    var year = String()
    var referredCode: WalletReferredCode? = null
    val createdWalletResult = MutableLiveData<CreatedWallet>()
    var documentType: String = ""
    var documentNumber: String = ""

    // The form's other values and the calls its screen makes.
    /** The city picked in the wallet's cities list (the screen sets it); the form shows it. */
    val cityName = MutableLiveData("")
    var city: String
        get() = cityName.value.orEmpty()
        set(value) { cityName.value = value }
    /** The client's address: the profile's, which the form lets her change. */
    val address = MutableLiveData("")
    /** Whether the form shows that it is working. */
    val loadingVisible = MutableLiveData(false)

    init {
        // The document is the profile's (the document-type picker is not in the build).
        documentType = userProfile?.documentType.orEmpty()
        documentNumber = userProfile?.documentNumber.orEmpty()
    }

    fun setLoading(loading: Boolean) {
        loadingVisible.value = loading
    }

    /** The profile's address, asked for off the main thread. */
    fun requestAddress() {
        address.postValue(userProfile?.address ?: userProfile?.secondaryAddress ?: "")
    }

    /** The terms' pages (the rules link opens the first), accepted when the wallet is created. */
    fun requestTermsWallet() {
        getTermsWalletUseCase.getTerms { termsWallet = it }
    }

    /**
     * The client accepts the wallet's terms (acceptterms), then the wallet is created with the
     * form's and the profile's data (createwallet); its answer comes to the listener below.
     */
    fun createWallet() {
        isLoading.value = true
        val profile = userProfile
        val request = CreateWalletRequest(
            tipoDocumento = documentType, numeroDocumento = documentNumber,
            nombres = profile?.firstName.orEmpty(), apellidos = profile?.lastName.orEmpty(),
            celular = profile?.phone.orEmpty(), correo = profile?.email.orEmpty(),
            fechaNacimiento = getBirthDate(), fechaExpedicion = "", lugarExpedicion = "",
            ciudad = city, direccion = address.value.orEmpty(), genero = profile?.gender.orEmpty(),
            codigoReferido = referredCode?.code.orEmpty()
        )
        val terms = listOfNotNull(termsWallet.urlDeposit, termsWallet.urlPersonal).filter { it.isNotEmpty() }
        getTermsWalletUseCase.acceptTerms(documentType, documentNumber, terms,
            { createWalletUseCase.execute(request, this) }, ::onCreateWalletFailure)
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Publishes a failed, error-flagged result rather than an empty one. Observers treat this
     * reset as an error.
     */
    fun resetCreateWalletState() {
        isLoading.value = false
        createdWalletResult.value = CreatedWallet(
            isSuccess = false,
            hasError = true
        )
    }

    /**
     * Joins the fields as year-month-day with no padding or validation. Empty fields leave bare
     * separators.
     */
    fun getBirthDate(): String {
        return ConcatUtils.concat(year, "-", month, "-", day)
    }

    override fun onCreateWalletSuccess(response: CreateWalletResponse) {
        isLoading.value = false
        // Missing identifiers are saved as empty strings rather than skipped.
        saveWalletIdentifiersUseCase.save(
            response.body.identifiers?.type.orEmpty(),
            response.body.identifiers?.value.orEmpty()
        )
        // Seconds are converted to milliseconds as text. A parse failure falls back to "600000".
        val timeInitial: String = try {
            (((response.timeInitial).toString()).toInt() * 1000).toString()
        } catch (e: Exception) {
            Log.d("ParseDate", e.toString())
            "600000"
        }
        createdWalletResult.value = CreatedWallet(
            isSuccess = true,
            errorCode = response.body.code,
            timeInitial = timeInitial
        )
    }

    override fun onCreateWalletFailure(failure: List<ServiceError>) {
        isLoading.value = false
        // An empty failure list yields an error with no message or code.
        if (failure.isNotEmpty()) {
            val error =
                ErrorUtils.firstError(failure)
            createdWalletResult.value = (
                    CreatedWallet(
                        hasError = true,
                        errorMessage = error.message.orEmpty(),
                        errorCode = error.code?.toIntOrNull()
                    )
                    )
        } else {
            createdWalletResult.value = CreatedWallet(
                hasError = true
            )
        }
    }
}
