/*
 * Holds the state for a QR payment annulment result screen: a payment object, a QR model and many
 * LiveData text fields that start empty until a caller sets them. initData is a suspend function,
 * so it must run inside a coroutine, for example one launched in this view model's own scope. It
 * replaces qrModel with a model built from two string resources taken from the use case's context.
 * The scope runs on the main dispatcher with a job owned by this view model, and onCleared cancels
 * that job so any launched work stops with the view model. getUser reads the stored profile
 * through the application context.
 */
package com.syverio.appcompania.viewmodels.wallet

import android.app.Application
import com.syverio.appcompania.models.wallet.PaymentInfo
import com.syverio.appcompania.models.wallet.WalletQRModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import unnamed.AppViewModel
import unnamed.GetQRPaymentAnnulledMessageUseCase
import androidx.lifecycle.MutableLiveData

class WalletQRAnulationResultViewModel(app: Application, private val getQRPaymentAnnulledMessageUseCase: GetQRPaymentAnnulledMessageUseCase): AppViewModel(app), CoroutineScope {
    /**
     * Every coroutine launched in this scope becomes a child of this job, so cancelling it once in
     * onCleared stops all of them together.
     */
    private val job: CompletableJob = Job()

    /**
     * The coroutine context is Dispatchers.Main plus this view model's job.
     */
    override val coroutineContext: CoroutineContext get() {
        // The getter builds a new context on each read, but every one holds the same job, so
        // cancelling any of them cancels the shared job.
        return Dispatchers.Main + job
    }

    var paymentInfo: PaymentInfo? = null
    /**
     * Starts from WalletQRModel's no-argument constructor until initData swaps in the annulment
     * title and message.
     */
    var qrModel = WalletQRModel()
    /**
     * isLoading and hasError start at false, so observers get a value at once; the text fields
     * below have no value until set.
     */
    val isLoading = MutableLiveData(false)
    val hasError = MutableLiveData(false)
    val titleText = MutableLiveData<String>()
    val messageText = MutableLiveData<String>()
    val buttonText = MutableLiveData<String>()
    val dateText = MutableLiveData<String>()
    val amountText = MutableLiveData<String>()
    val referenceText = MutableLiveData<String>()
    val bankText = MutableLiveData<String>()
    val statusText = MutableLiveData<String>()
    val timeText = MutableLiveData<String>()
    val codeText = MutableLiveData<String>()
    val detailText = MutableLiveData<String>()
    val descriptionText = MutableLiveData<String>()

    override fun onCleared() {
        // The coroutine context is cancelled when the view model is cleared.
        coroutineContext.cancel()
    }

    // wallet: the receipt's rows and the payer, as the annulment receipt fills them
    val maskedPhone = MutableLiveData<String>()
    val storeName = MutableLiveData<String>()
    val storeCode = MutableLiveData<String>()
    val transactionDate = MutableLiveData<String>()
    val transactionHour = MutableLiveData<String>()
    val approvalNumber = MutableLiveData<String>()
    val transactionNumber = MutableLiveData<String>()
    val paymentValue = MutableLiveData<String>()
    val tipValue = MutableLiveData<String>()
    val totalValue = MutableLiveData<String>()
    val typeTwoTaxValue = MutableLiveData<String>()
    val typeOneTaxValue = MutableLiveData<String>()

    /** The signed-in user (the payer). */
    fun getUser(): unnamed.UserProfile? = unnamed.SharedPreferenceUtils.getProfile(getApplication())

    /** The annulment's title and message, which the dialog on leaving the receipt shows. */
    suspend fun initData() {
        // The strings are resolved through the use case's context, not through the Application
        // passed to this view model.
        val context = getQRPaymentAnnulledMessageUseCase.context
        // The property is reassigned rather than changed in place, so code holding the earlier
        // instance keeps the earlier texts.
        qrModel = WalletQRModel(
            context.getString(com.syverio.appcompania.R.string.text_wallet_title_annulled_payment_qr),
            context.getString(com.syverio.appcompania.R.string.text_wallet_message_annulled_payment_qr)
        )
    }
}
