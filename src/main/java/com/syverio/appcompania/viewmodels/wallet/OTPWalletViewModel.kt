/*
 * Drives the wallet one-time-code flow: it requests a code, checks the typed code, and reports
 * each outcome through generateOtpResult and validateOtpResult, with isLoading set around every
 * call. requestOtp gathers tokens, device data, the profile's document number and the stored
 * wallet identifiers. It times the service call with a Firebase Performance trace, and the service
 * answers through callbacks that lead to onOtpGenerated or onOtpRequestFailure. validateOtp reads
 * the same stored "identificadorWallet" entry and passes the typed code to the validate use case,
 * which answers through onValidateOtpSuccess or onValidateOtpFailure. When generation or
 * validation succeeds, the identifiers in the answer are saved for the next validation. A wallet
 * query that returns a wallet starts a "creacion" request.
 */
package com.syverio.appcompania.viewmodels.wallet

import android.app.Application
import android.util.Log
import com.google.gson.Gson
import com.syverio.appcompania.R
import com.syverio.appcompania.models.securityrepository.GetAppTokens
import com.syverio.appcompania.models.wallet.GenerateOTPResponseCode
import com.syverio.appcompania.models.wallet.OTPGenerated
import com.syverio.appcompania.models.wallet.OTPValidated
import com.syverio.appcompania.models.wallet.ValidateOTPResponseCode
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import unnamed.AppViewModel
import unnamed.Environment
import unnamed.ErrorUtils
import unnamed.GenerateOtpErrorCallback
import unnamed.GenerateOtpRequest
import unnamed.GenerateOtpSuccess
import unnamed.GenerateOtpSuccessCallback
import unnamed.GenerateWalletRequestOTPUseCase
import unnamed.GetNumberCellPhoneUseCase
import unnamed.GetWalletQueryUseCase
import androidx.lifecycle.MutableLiveData
import unnamed.OtpIdentifiersRequest
import unnamed.SaveWalletIdentifiersUseCase
import unnamed.ServiceError
import unnamed.UserProfile
import unnamed.ValidateOtpRequest
import unnamed.ValidateOtpSuccess
import unnamed.WalletPreferences
import unnamed.ValidateWalletOtpUseCase
import unnamed.WalletIdentifiers
import unnamed.WalletQuery

class OTPWalletViewModel(
    app: Application,
    private val validateWalletOtpUseCase: ValidateWalletOtpUseCase,
    private val saveWalletIdentifiersUseCase: SaveWalletIdentifiersUseCase,
    private val getWalletQueryUseCase: GetWalletQueryUseCase,
    private val generateWalletRequestOTPUseCase: GenerateWalletRequestOTPUseCase,
    val getNumberCellPhoneUseCase: GetNumberCellPhoneUseCase
) : AppViewModel(app),
    ValidateWalletOtpUseCase.Listener,
    GetWalletQueryUseCase.Listener,
    GenerateWalletRequestOTPUseCase.Listener {

    var generateOtpResult = MutableLiveData<OTPGenerated>()
    var validateOtpResult = MutableLiveData<OTPValidated>()
    var otpInput = MutableLiveData<String>("")
    var transactionType = MutableLiveData<String>("creacion")
    val isLoading = MutableLiveData<Boolean>(false)

    fun requestOtp(transactionType: String) {
        isLoading.value = true
        val useCase = generateWalletRequestOTPUseCase
        val tokens: GetAppTokens? = useCase.preferences.getAppTokens(useCase.context, 1)
        // With no tokens the failure path runs with an empty list, which publishes ERROR_GENERIC
        // and clears isLoading; the separate non-null check then keeps the request from being
        // sent.
        if (tokens == null) {
            onOtpRequestFailure(emptyList())
        }
        if (tokens != null) {
            val performanceInstance = FirebasePerformance.getInstance()
            val versionCode = useCase.getVersionCodeUseCase.execute()
            val deviceInfo = useCase.getDeviceInfoUseCase.execute().second
            val deviceId = useCase.getDeviceIdUseCase.execute()
            val profile: UserProfile? =
                useCase.getProfileUseCase.userRepository.getProfile(useCase.getProfileUseCase.context)
            val documentNumber = profile?.documentNumber ?: ""
            val walletIdentifiersJson =
                useCase.preferences.getPreferences(useCase.context).getString("identificadorWallet", "")
            // A missing or empty stored value gives null, which is replaced just below by empty
            // type and value. Every non-authentication request therefore carries an identifiers
            // object.
            var identifiers: WalletIdentifiers? = if (walletIdentifiersJson.isNullOrEmpty()) {
                null
            } else {
                Gson().fromJson(walletIdentifiersJson, WalletIdentifiers::class.java)
            }
            if (identifiers == null) {
                identifiers = WalletIdentifiers("", "")
            }
            // Authentication OTPs are requested without wallet identifiers
            val identifiersRequest = if (transactionType == "autenticacion_otp") {
                null
            } else {
                OtpIdentifiersRequest(identifiers.type, identifiers.value)
            }
            // The trace starts right before the request and is handed to both callbacks along with
            // this view model.
            val trace: Trace = performanceInstance.newTrace("walletGenerateOTP")
            trace.start()
            val request = GenerateOtpRequest(
                deviceId,
                versionCode.toString(),
                deviceInfo,
                documentNumber,
                transactionType,
                identifiersRequest
            )
            useCase.walletService.generateOTP(
                Environment.PROD,
                request,
                tokens.iaccessToken,
                tokens.accessToken,
                GenerateOtpSuccessCallback(trace, this),
                GenerateOtpErrorCallback(trace, this)
            )
        }
    }

    /**
     * The returned identifiers are saved before the result is published, so validateOtp can read
     * them as soon as the screen reacts.
     */
    override fun onOtpGenerated(response: GenerateOtpSuccess) {
        isLoading.value = false
        saveWalletIdentifiersUseCase.save(
            response.body.identifiers.type,
            response.body.identifiers.value
        )
        generateOtpResult.value = OTPGenerated(
            code = response.body.code
        )
    }

    /**
     * The first error's code is published as a number: "123" gives 123, while a null or
     * non-numeric code such as "E1" gives 0. An empty list publishes ERROR_GENERIC.
     */
    override fun onOtpRequestFailure(error: List<ServiceError>) {
        isLoading.value = false
        if (error.isNotEmpty()) {
            val error =
                ErrorUtils.firstError(error)
            generateOtpResult.value = OTPGenerated(
                code = error.code?.toIntOrNull() ?: 0
            )
        } else {
            generateOtpResult.value = OTPGenerated(
                code = GenerateOTPResponseCode.ERROR_GENERIC.code
            )
        }
    }

    override fun onValidateOtpSuccess(response: ValidateOtpSuccess) {
        isLoading.value = false
        try {
            // timeInitial is read as seconds and turned into milliseconds, e.g. 300 becomes
            // "300000". A null value ("null") or any unparsable text falls back to "600000".
            val timeInitial: String = try {
                (((response.timeInitial).toString()).toInt() * 1000).toString()
            } catch (e: Exception) {
                Log.d("ParseDate", e.toString())
                "600000"
            }
            // Codes other than the ones listed publish nothing, so validateOtpResult keeps its
            // previous value.
            when (response.body.code) {
                ValidateOTPResponseCode.VALIDATE_INCORRECT.code -> {
                    validateOtpResult.value = (OTPValidated(
                        isExpired = false
                    ))
                }

                // Both success codes save the returned identifiers and pass the millisecond
                // timeInitial to the screen in msgError.
                ValidateOTPResponseCode.VALIDATE_SUCCESS.code,
                ValidateOTPResponseCode.VALIDATE_SUCCESS_LINK.code -> {
                    saveWalletIdentifiersUseCase.save(
                        response.body.identifiers.type,
                        response.body.identifiers.value
                    )
                    validateOtpResult.value = (OTPValidated(
                        isValidate = true,
                        msgError = timeInitial
                    ))
                }
            }
        } catch (e: Exception) {
            // Any exception thrown while reading the answer or saving the identifiers is reported
            // as the generic validation error.
            validateOtpResult.value =
                (
                        OTPValidated(
                            hasError = true,
                            msgError = context.getString(R.string.text_wallet_error_otp_validate)
                        )
                        )
        }
    }

    override fun onValidateOtpFailure(failure: List<ServiceError>) {
        isLoading.value = false
        if (failure.isNotEmpty()) {
            val error =
                ErrorUtils.firstError(failure)
            // The error's string code is compared with the text form of the incorrect-code value.
            // An incorrect code is reported as not expired, the same way the success path reports
            // it.
            if (error.code == ValidateOTPResponseCode.VALIDATE_INCORRECT.code.toString()) {
                validateOtpResult.value = (OTPValidated(
                    isExpired = false
                )
                        )
            } else {
                // Every other error code gets the generic validation message.
                validateOtpResult.value =
                    (
                            OTPValidated(
                                hasError = true,
                                msgError = context.getString(R.string.text_wallet_error_otp_validate)
                            )
                            )
            }
        }
    }

    /**
     * Without a wallet in the result, only the loading flag changes and no code is requested.
     */
    override fun onWalletQuerySuccess(walletQuery: WalletQuery) {
        isLoading.value = false
        if (walletQuery.result.wallet != null) {
            requestOtp("creacion")
        }
    }

    override fun onWalletQueryFailure(error: List<ServiceError>) {
        // Every query failure maps to ERROR_WALLET_QUERY, whatever the returned errors say.
        isLoading.value = false
        generateOtpResult.value =
            (OTPGenerated(code = GenerateOTPResponseCode.ERROR_WALLET_QUERY.code))
    }

    /**
     * Checks the typed code (validateotp) against the identifiers stored when it was sent; without
     * them the screen is told the identifier is required.
     */
    fun validateOtp(fromButton: Boolean) {
        val identifiersJson = WalletPreferences.getPreferences(context).getString("identificadorWallet", "")
        val identifiers = if (identifiersJson.isNullOrEmpty()) null
        else Gson().fromJson(identifiersJson, WalletIdentifiers::class.java)
        // A stored entry with an empty value counts as missing, so no request is sent.
        if (identifiers == null || identifiers.value.isEmpty()) {
            showRequiredIdentifierError()
            return
        }
        isLoading.value = true
        // A null typed code is sent as an empty string, and this view model receives the answer.
        validateWalletOtpUseCase.execute(ValidateOtpRequest(identifiers.value, otpInput.value ?: "", identifiers.type), this)
    }

    /**
     * The missing-identifier message reaches the screen through validateOtpResult, the same
     * channel as validation errors.
     */
    fun showRequiredIdentifierError() {
        isLoading.value = false
        validateOtpResult.value = OTPValidated(
            hasError = true,
            msgError = context.getString(R.string.required_wallet_identifier)
        )
    }
}
