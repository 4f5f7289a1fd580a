package unnamed

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.models.wallet.PaymentInfo
import com.syverio.appcompania.models.wallet.QRInfo
import repository.tuya.TuyaRepository
import repository.tuya.cancelQR

/**
 * The QR payment's summary (WalletQRConfirmationFragment) and its annulment
 * (WalletQRConfirmationAnnulationFragment): the texts of the summary rows, then paying the QR
 * (paymentqr) or annulling the payment (cancelqr) with the stored app tokens.
 */
class WalletQRConfirmationViewModel(app: Application) : AppViewModel(app) {
    private val tuyaRepository = TuyaRepository()

    var qrInfo: QRInfo? = null
    /** The payment being annulled (the annulment screen's receipt). */
    var paymentInfo: PaymentInfo? = null

    val isLoading = MutableLiveData(false)
    /** The receipt of a payment made (the summary's "Pagar"). */
    val state = MutableLiveData<PaymentInfo?>()
    val address = MutableLiveData<String>()
    val orders = MutableLiveData<String>()
    /** The service's message when paying fails. */
    val error = MutableLiveData<String>()
    val userName = MutableLiveData<String>()

    val storeName = MutableLiveData<String>()
    val amountText = MutableLiveData<String>()
    val taxIvaText = MutableLiveData<String>()
    val taxIncText = MutableLiveData<String>()
    val tipText = MutableLiveData<String>()
    val totalText = MutableLiveData<String>()

    // The annulment screen's rows and outcome.
    val subtotal = MutableLiveData<String>()
    val ivaAmount = MutableLiveData<String>()
    val incAmount = MutableLiveData<String>()
    val tipAmount = MutableLiveData<String>()
    val totalAmount = MutableLiveData<String>()
    val accountNumber = MutableLiveData<String>()
    val errorMessage = MutableLiveData<String>()
    /** The annulled payment's receipt. */
    val showSuccess = MutableLiveData<PaymentInfo?>()
    val navigate = MutableLiveData<Boolean>()

    /** The signed-in user's profile, as stored. */
    val userProfile: UserProfile? get() = SharedPreferenceUtils.getProfile(getApplication())

    fun userProfile(): UserProfile? = userProfile

    /** Pays the scanned QR's purchase and tip (paymentqr); the receipt goes to state. */
    fun pay() {
        val qr = qrInfo ?: return
        val tokens = SharedPreferenceUtils.getAppTokens(getApplication(), 1) ?: return error.setValue(NO_SESSION)
        isLoading.setValue(true)
        tuyaRepository.paymentQR(Environment.PROD, PaymentQrRequest(qr.textQR, qr.purchaseValue, qr.tipValue),
            tokens.iaccessToken, tokens.accessToken, PARTNER, 1, { response ->
                isLoading.setValue(false)
                state.setValue(response.paymentInfo)
            }, { errors ->
                isLoading.setValue(false)
                error.setValue(errors.firstOrNull()?.message ?: NO_SESSION)
            })
    }

    /** Annuls the payment (cancelqr); the annulled receipt goes to showSuccess. */
    fun cancelPayment() {
        val qr = qrInfo ?: return
        val tokens = SharedPreferenceUtils.getAppTokens(getApplication(), 1) ?: return errorMessage.setValue(NO_SESSION)
        isLoading.setValue(true)
        val request = PaymentQrRequest(qr.textQR, qr.purchaseValue, qr.tipValue, paymentInfo?.idTransaction)
        tuyaRepository.cancelQR(Environment.PROD, request, tokens.iaccessToken, tokens.accessToken, PARTNER, { response ->
            isLoading.setValue(false)
            showSuccess.setValue(response.paymentInfo)
        }, { errors ->
            isLoading.setValue(false)
            errorMessage.setValue(errors.firstOrNull()?.message ?: NO_SESSION)
        })
    }

    companion object {
        private const val PARTNER = "exito"
        private const val NO_SESSION = "No pudimos conectarnos con la billetera"
    }
}
