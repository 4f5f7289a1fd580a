/*
 * Runs a one-time-code check for a customer document, holding its screen state in Compose state.
 * loadContactInfo fills the document inputs and asks for contact info; onContactInfoLoaded builds
 * the list of phone and email channels. sendOtp requests a code for a chosen channel, and success
 * leads through onOtpResent to uiState OtpRequested. observeOtpState then sends each 6-character
 * code to ValidateOtpUseCase, whose results come back to onOtpValidated or onOtpError. Failed
 * codes are counted on the shared ChannelValidation objects, which are changed in place, so
 * channels must be loaded before sending or validating.
 */
package com.syverio.appcompania.viewmodels.puntoscolombia

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import com.syverio.appcompania.models.puntoscolombia.ChannelValidation
import com.syverio.appcompania.models.puntoscolombia.DocumentLengthsConfig
import com.syverio.appcompania.models.puntoscolombia.OtpState
import com.syverio.appcompania.models.puntoscolombia.PcoContactInfo
import com.syverio.appcompania.models.puntoscolombia.ValidateOtpNewPco
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.cancel
import unnamed.BaseViewModel
import unnamed.ChannelType
import unnamed.Environment
import unnamed.ErrorMessages
import unnamed.GetContactInfoPcoUseCase
import unnamed.GetDocumentLengthsUseCase
import unnamed.GetOtpUseCase
import unnamed.GetPcoParameterizationUseCase
import unnamed.NetworkChecker
import unnamed.OtpErrorCallback
import unnamed.OtpRequest
import unnamed.OtpSuccessCallback
import unnamed.OtpTimer
import unnamed.ResendTimer
import unnamed.ServiceError
import unnamed.UiState
import unnamed.ValidateOtpUseCase
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.filter

class NewPcoViewModel(
    app: Application,
    val dispatcher: CoroutineDispatcher,
    private val getContactInfoPcoUseCase: GetContactInfoPcoUseCase,
    private val getOtpUseCase: GetOtpUseCase,
    private val validateOtpUseCase: ValidateOtpUseCase,
    private val getDocumentLengthsUseCase: GetDocumentLengthsUseCase,
    private val getPcoParameterizationUseCase: GetPcoParameterizationUseCase
) : BaseViewModel(app),
    GetContactInfoPcoUseCase.ContactInfoListener,
    GetOtpUseCase.OtpListener,
    ValidateOtpUseCase.ValidateOtpListener {

    /**
     * After onContactInfoLoaded this is the same list object as channelValidations, so round
     * counts and locks show in both.
     */
    var contactChannels: ArrayList<ChannelValidation> = arrayListOf()
    private var contactInfo: PcoContactInfo? = null
    private var channelValidations: ArrayList<ChannelValidation> = arrayListOf()
    var channelCount = 0

    val isTimerRunning = mutableStateOf(false)
    val timerSeconds = mutableStateOf(0)
    val isSending = mutableStateOf(false)
    val isValidating = mutableStateOf(false)
    val isSendingOtp = mutableStateOf(false)

    var documentTypeInput = mutableStateOf("")
    var documentNumberInput = mutableStateOf("")
    var otpInput = mutableStateOf("")
    var phoneInput = mutableStateOf("")

    val uiState = mutableStateOf<UiState>(UiState.Idle)
    val hasNetworkError = mutableStateOf(false)
    val isLoadingContact = mutableStateOf(false)
    val balance = mutableStateOf<Any?>(null)
    val otpState = mutableStateOf(OtpState())
    val documentLengthsConfig = mutableStateOf(DocumentLengthsConfig())
    val pendingResult = mutableStateOf<Any?>(null)

    /**
     * Both timers are set from outside; while one is null, the calls that use it do nothing.
     */
    var otpTimer: OtpTimer? = null
    var resendTimer: ResendTimer? = null

    private fun resetOtpTimer() {
        otpTimer?.cancel()
        timerSeconds.value = 0
        isTimerRunning.value = false
    }

    /**
     * Does nothing when resendTimer is null; otherwise it cancels and then starts the timer again.
     */
    fun restartResendTimer() {
        resendTimer?.let {
            cancelResendTimer()
            it.start()
        }
    }

    private fun cancelResendTimer() {
        resendTimer?.cancel()
    }

    private fun resetOtpState() {
        otpState.value = otpState.value.copy(isError = false)
    }

    /**
     * Only the first error's code decides this; an empty list never counts as a network error.
     */
    private fun isNetworkError(errors: List<ServiceError>): Boolean =
        errors.isNotEmpty() && errors[0].code == "not network"

    fun emitNavigation(navigation: UiState) {
        uiState.value = UiState.Navigate(navigation)
    }

    /**
     * Counts a wrong code on the channel whose method matches. After onOtpResent sets
     * roundAttempts to 1, the first and second failures raise it to 2 and 3. The third failure
     * finds 3 and either ends the round or locks the channel, then raises it to 4.
     */
    private fun registerFailedAttempt(method: String) {
        val channel = channelValidations.firstOrNull { it.type.method == method }
        var wasRoundExhausted = false
        channel?.let {
            if (it.roundAttempts == 3) {
                if (it.roundNumber >= 3) {
                    // The unlocked channels are taken before this channel is locked; the next
                    // filter then drops it by type.
                    val unlockedChannels = channelValidations.filter { ch -> !ch.locked }
                    it.locked = true
                    val remaining = unlockedChannels.filter { ch -> ch.type != it.type }

                    // Channels keep the order they were added in, phone before email, so a locked
                    // phone channel switches to email.
                    if (remaining.isEmpty()) uiState.value = UiState.NoChannelsLeft
                    else uiState.value = UiState.SwitchChannel(remaining[0])
                } else {
                    resetOtpTimer()
                    wasRoundExhausted = true
                }
            }
            // Runs even when no branch fired, and also after a lock.
            it.roundAttempts++
        }
        otpState.value = otpState.value.copy(
            isError = true,
            showRoundExhausted = wasRoundExhausted
        )
        // Clearing the input lets the next six characters be validated as a new code.
        otpInput.value = ""
    }

    // ------------------------------------------------------------------
    // ContactInfoListener
    // ------------------------------------------------------------------

    override fun onContactInfoLoaded(contactChannels: PcoContactInfo) {
        this.contactInfo = contactChannels
        isLoadingContact.value = false

        // Validar y construir canales solo si aún no existen
        if (channelValidations.isEmpty()) {
            if (!contactInfo?.mobilePhoneNo.isNullOrEmpty()) {
                channelValidations.add(
                    ChannelValidation(
                        locked = false,
                        type = ChannelType.PHONE,
                        address = contactInfo?.mobilePhoneNo ?: ""
                    )
                )
            }
            if (!contactInfo?.email.isNullOrEmpty()) {
                channelValidations.add(
                    ChannelValidation(
                        locked = false,
                        type = ChannelType.EMAIL,
                        address = contactInfo?.email ?: ""
                    )
                )
            }
        }
        this.contactChannels = channelValidations
        // This is 0, 1 or 2.
        channelCount = this.contactChannels.size
        uiState.value = UiState.ContactChannels(channelValidations)
    }

    override fun onContactInfoError(errors: List<ServiceError>) {
        isLoadingContact.value = false
        // A network error is checked before the case-insensitive code match, so it wins if both
        // apply.
        if (isNetworkError(errors)) {
            restartResendTimer()
            hasNetworkError.value = true
        } else if (errors.any { it.code.equals("POS_CUSTOMER_NOT_FOUND", ignoreCase = true) }) {
            uiState.value = UiState.CustomerNotFound(documentNumberInput.value)
        } else {
            uiState.value = UiState.GenericError
        }
    }

    // ------------------------------------------------------------------
    // OtpListener
    // ------------------------------------------------------------------

    override fun onOtpResent(success: Boolean, method: String, useCard: Boolean) {
        if (!success) {
            uiState.value = UiState.GenericError
            return
        }
        val channel = channelValidations.firstOrNull { it.type.method == method }
        if (channel == null) {
            uiState.value = UiState.GenericError
            return
        }
        restartResendTimer()
        // Each successful send starts a new round. For example, the send that moves roundNumber
        // from 2 to 3 skips the OTP timer and sets showActionCenter to false.
        channel.roundAttempts = 1
        channel.roundNumber++
        val validRound = channel.roundNumber != 3
        if (validRound) {
            resetOtpTimer()
            if (otpTimer != null) {
                // resetOtpTimer cancels the timer and zeroes its state before start, so a running
                // countdown does not continue.
                resetOtpTimer()
                otpTimer?.start()
                isTimerRunning.value = true
            }
        }
        otpState.value = otpState.value.copy(
            showRoundExhausted = false,
            showActionCenter = validRound
        )
        isSendingOtp.value = false
        // Sending by card only shows the validation action and leaves uiState unchanged, so
        // observeOtpState sends codes only if uiState is already OtpRequested.
        if (useCard) {
            otpState.value = otpState.value.copy(showActionValidation = true)
        } else {
            uiState.value = UiState.OtpRequested(
                type = channel,
                useCardAsMethod = false
            )
        }
    }

    /**
     * sendOtp also calls this directly for a bad document number or no connection, so it must
     * clear isSendingOtp.
     */
    override fun onValidationError(errors: List<ServiceError>) {
        isSendingOtp.value = false
        if (isNetworkError(errors)) {
            restartResendTimer()
            hasNetworkError.value = true
        } else {
            uiState.value = UiState.GenericError
        }
    }

    // ------------------------------------------------------------------
    // ValidateOtpListener
    // ------------------------------------------------------------------

    override fun onOtpValidated(response: ValidateOtpNewPco, method: String) {
        if (response.validated) {
            isValidating.value = false
            otpState.value = otpState.value.copy(isError = false)
            // A validated response without a balance is shown as a generic error.
            if (response.balance != null) balance.value = response.balance
            else uiState.value = UiState.GenericError
        } else {
            isValidating.value = false
            restartResendTimer()
            // A wrong code restarts the resend timer before the failure is counted.
            registerFailedAttempt(method)
        }
    }

    override fun onOtpError(errors: List<ServiceError>, method: String) {
        isValidating.value = false
        restartResendTimer()
        // Network failures set a flag and do not use up an attempt.
        if (isNetworkError(errors)) {
            hasNetworkError.value = true
        } else {
            registerFailedAttempt(method)
        }
    }

    /**
     * Any other text, including an empty string, maps to the same id as the first label.
     */
    private fun getDocumentTypeId(type: String): Long = when (type) {
        "Cédula de ciudadanía" -> 2
        "Cédula de extranjería" -> 3
        else -> 2
    }

    fun sendOtp(
        useCard: Boolean,
        selectedChannel: ChannelValidation?
    ) {
        // Clears an earlier error and the typed code before each send.
        resetOtpState()
        otpInput.value = ""
        isSendingOtp.value = true
        // A document that is not a number (empty, say) ends as a generic error, with no request.
        val documentNumber = documentNumberInput.value.toLongOrNull() ?: return onValidationError(emptyList())
        val documentType = getDocumentTypeId(documentTypeInput.value)
        // With no channel selected the method is empty, and the request is still sent.
        val method = selectedChannel?.type?.method ?: ""
        val ipAddress = NetworkChecker.getIpAddress()
        // Sin conexión se notifica el error sin llamar al servicio
        if (!NetworkChecker.isConnected(getOtpUseCase.context)) {
            // The no-connection case goes through onValidationError, so it sets the same flags as
            // a failed request.
            onValidationError(listOf(ErrorMessages.noNetwork))
        } else {
            val tokens = getOtpUseCase.tokenProvider.getTokens(getOtpUseCase.context, 1)
            val request = OtpRequest(documentNumber, documentType, method, ipAddress)
            if (tokens != null) {
                getOtpUseCase.profileRepository.getOTPPuntosColombia(
                    Environment.PROD,
                    request,
                    tokens.iaccessToken,
                    tokens.accessToken,
                    "exito",
                    OtpSuccessCallback(this, method, useCard),
                    OtpErrorCallback(getOtpUseCase, this)
                )
            } else {
                // Missing tokens end the send without calling the service.
                isSendingOtp.value = false
                uiState.value = UiState.GenericError
            }
        }
    }

    /** The signed-in user's document, then its Puntos Colombia contact channels (GetContactInfoPcoUseCase). */
    fun loadContactInfo() {
        // If no document is found, the inputs keep their values; a null field becomes "".
        getContactInfoPcoUseCase.userDocument()?.let { documentTypeInput.value = it.documentType ?: ""; documentNumberInput.value = it.documentNumber ?: "" }
        isLoadingContact.value = true
        // Results arrive at onContactInfoLoaded or onContactInfoError through this listener.
        getContactInfoPcoUseCase.getContactInfo(documentTypeInput.value, documentNumberInput.value, this)
    }

    /** Each complete code typed (6 digits) is checked for the channel it was sent to (ValidateOtpUseCase). */
    suspend fun observeOtpState() = snapshotFlow { otpInput.value }.filter { it.length == 6 }.collect { otp ->
        val channel = (uiState.value as? UiState.OtpRequested)?.type ?: return@collect
        // This runs only while uiState is OtpRequested; otherwise the code is dropped, and since
        // snapshotFlow emits only on change, it is not retried until otpInput changes.
        // isValidating stays true until onOtpValidated or onOtpError clears it.
        isValidating.value = true
        validateOtpUseCase.validateOtp(documentNumberInput.value, getDocumentTypeId(documentTypeInput.value), otp, channel.type.method, this)
    }
}
