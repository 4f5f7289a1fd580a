package com.syverio.appcompania.viewmodels.wallet

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.models.wallet.PaymentInfo
import unnamed.AppViewModel
import unnamed.SharedPreferenceUtils
import unnamed.UserProfile

/**
 * The QR payment's receipt: the payment made (paymentInfo) and the texts of its rows, which the
 * screen fills from it; the payer is the signed-in user (userProfile).
 */
class WalletQRSuccessfulPaymentViewModel(app: Application) : AppViewModel(app) {

    var paymentInfo: PaymentInfo? = null
    val userProfile: UserProfile? get() = SharedPreferenceUtils.getProfile(getApplication())

    val userLiveData = MutableLiveData<UserProfile?>()
    val stateLiveData = MutableLiveData<String>()
    val showError = MutableLiveData(false)
    val ordersLiveData = MutableLiveData<List<Any>>()

    val phoneText = MutableLiveData<String>()
    val storeName = MutableLiveData<String>()
    val storeCode = MutableLiveData<String>()
    val dateText = MutableLiveData<String>()
    val hourText = MutableLiveData<String>()
    val approvalNumber = MutableLiveData<String>()
    val transactionId = MutableLiveData<String>()
    val purchaseText = MutableLiveData<String>()
    val tipText = MutableLiveData<String>()
    val totalText = MutableLiveData<String>()
    val ivaText = MutableLiveData<String>()
    val incText = MutableLiveData<String>()
}
