package com.syverio.appcompania.viewmodels.wallet

import android.app.Application
import com.syverio.appcompania.models.wallet.PaymentInfo
import com.syverio.appcompania.models.wallet.WalletQRModel
import kotlin.coroutines.CoroutineContext
import unnamed.AppViewModel
import unnamed.GetQRPaymentAnnulledMessageUseCase
import unnamed.ii5
import unnamed.of8
import unnamed.s55
import unnamed.wz0
import unnamed.yq1
import unnamed.zc8

/**
 * Holds the texts for the QR payment annulment result. paymentInfo starts null, qrModel starts as
 * a default WalletQRModel, and every text starts unset.
 */
class WalletQRAnulationResultViewModel(app: Application, private val getQRPaymentAnnulledMessageUseCase: GetQRPaymentAnnulledMessageUseCase): AppViewModel(app), wz0 {
    private val job: of8 = zc8.b() as of8

    /**
     * The coroutine context is s55.a plus this view model's job.
     */
    override fun n(): CoroutineContext {
        return s55.a + job
    }

    var paymentInfo: PaymentInfo? = null
    var qrModel = WalletQRModel()
    val isLoading = ii5(false)
    val hasError = ii5(false)
    val titleText = ii5<String>()
    val messageText = ii5<String>()
    val buttonText = ii5<String>()
    val dateText = ii5<String>()
    val amountText = ii5<String>()
    val referenceText = ii5<String>()
    val bankText = ii5<String>()
    val statusText = ii5<String>()
    val timeText = ii5<String>()
    val codeText = ii5<String>()
    val detailText = ii5<String>()
    val descriptionText = ii5<String>()

    override fun onCleared() {
        // The same context returned by n() is passed to yq1.l when the view model is cleared.
        yq1.l(n())
    }

    // wallet: the receipt's rows and the payer, as the annulment receipt fills them
    val maskedPhone = ii5<String>()
    val storeName = ii5<String>()
    val storeCode = ii5<String>()
    val transactionDate = ii5<String>()
    val transactionHour = ii5<String>()
    val approvalNumber = ii5<String>()
    val transactionNumber = ii5<String>()
    val paymentValue = ii5<String>()
    val tipValue = ii5<String>()
    val totalValue = ii5<String>()
    val typeTwoTaxValue = ii5<String>()
    val typeOneTaxValue = ii5<String>()

    /** The signed-in user (the payer). */
    fun getUser(): unnamed.UserProfile? = unnamed.SharedPreferenceUtils.getProfile(getApplication())

    /** The annulment's title and message, which the dialog on leaving the receipt shows. */
    suspend fun initData() {
        val context = getQRPaymentAnnulledMessageUseCase.context
        qrModel = WalletQRModel(
            context.getString(com.syverio.appcompania.R.string.text_wallet_title_annulled_payment_qr),
            context.getString(com.syverio.appcompania.R.string.text_wallet_message_annulled_payment_qr)
        )
    }
}
