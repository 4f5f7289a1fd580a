package unnamed

import android.app.Application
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

    val isLoading = ii5(false)
    /** The receipt of a payment made (the summary's "Pagar"). */
    val state = ii5<PaymentInfo?>()
    val address = ii5<String>()
    val orders = ii5<String>()
    /** The service's message when paying fails. */
    val error = ii5<String>()
    val userName = ii5<String>()

    val storeName = ii5<String>()
    val amountText = ii5<String>()
    val taxIvaText = ii5<String>()
    val taxIncText = ii5<String>()
    val tipText = ii5<String>()
    val totalText = ii5<String>()

    // The annulment screen's rows and outcome.
    val subtotal = ii5<String>()
    val ivaAmount = ii5<String>()
    val incAmount = ii5<String>()
    val tipAmount = ii5<String>()
    val totalAmount = ii5<String>()
    val accountNumber = ii5<String>()
    val errorMessage = ii5<String>()
    /** The annulled payment's receipt. */
    val showSuccess = ii5<PaymentInfo?>()
    val navigate = ii5<Boolean>()

    /** The signed-in user's profile, as stored. */
    val userProfile: UserProfile? get() = SharedPreferenceUtils.getProfile(getApplication())

    fun userProfile(): UserProfile? = userProfile

    /** Pays the scanned QR's purchase and tip (paymentqr); the receipt goes to state. */
    fun pay() {
        val qr = qrInfo ?: return
        val tokens = SharedPreferenceUtils.getAppTokens(getApplication(), 1) ?: return error.j(NO_SESSION)
        isLoading.j(true)
        tuyaRepository.paymentQR(Environment.PROD, PaymentQrRequest(qr.textQR, qr.purchaseValue, qr.tipValue),
            tokens.iaccessToken, tokens.accessToken, PARTNER, 1, { response ->
                isLoading.j(false)
                state.j(response.paymentInfo)
            }, { errors ->
                isLoading.j(false)
                error.j(errors.firstOrNull()?.message ?: NO_SESSION)
            })
    }

    /** Annuls the payment (cancelqr); the annulled receipt goes to showSuccess. */
    fun cancelPayment() {
        val qr = qrInfo ?: return
        val tokens = SharedPreferenceUtils.getAppTokens(getApplication(), 1) ?: return errorMessage.j(NO_SESSION)
        isLoading.j(true)
        val request = PaymentQrRequest(qr.textQR, qr.purchaseValue, qr.tipValue, paymentInfo?.idTransaction)
        tuyaRepository.cancelQR(Environment.PROD, request, tokens.iaccessToken, tokens.accessToken, PARTNER, { response ->
            isLoading.j(false)
            showSuccess.j(response.paymentInfo)
        }, { errors ->
            isLoading.j(false)
            errorMessage.j(errors.firstOrNull()?.message ?: NO_SESSION)
        })
    }

    companion object {
        private const val PARTNER = "exito"
        private const val NO_SESSION = "No pudimos conectarnos con la billetera"
    }
}
