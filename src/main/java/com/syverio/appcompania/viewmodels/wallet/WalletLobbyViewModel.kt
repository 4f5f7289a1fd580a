package com.syverio.appcompania.viewmodels.wallet

import com.syverio.appcompania.models.securityrepository.GetAppTokens
import com.syverio.appcompania.models.wallet.WalletCommonItem
import com.syverio.appcompania.models.wallet.WalletTextButtonSendMoneyModel
import com.google.firebase.firestore.FirebaseFirestore
import com.syverio.appcompania.R
import com.syverio.appcompania.firebase.models.FBWalletTextButtonSendMoneyModel
import com.syverio.appcompania.firebase.models.wallet.FBWalletCommonItem
import unnamed.BaseViewModel
import unnamed.SharedPreferenceUtils
import unnamed.ConnectionErrorCallback
import unnamed.ConnectionRequest
import unnamed.ConnectionSuccessCallback
import unnamed.Environment
import unnamed.GenderChangeObserver
import unnamed.GetLastConnectionUseCase
import unnamed.GetLobbyOptionsUseCase
import unnamed.GetPayQRMessageUseCase
import unnamed.GetSendMoneyMessageUseCase
import unnamed.GetTextButtonSendMoneyUseCase
import unnamed.GetWalletQueryUseCase
import unnamed.LastConnection
import unnamed.NetworkException
import unnamed.ServerException
import unnamed.ServiceError
import unnamed.WalletQuery
import androidx.lifecycle.MutableLiveData

/**
 * View model for the wallet lobby. Wallet query results and last-connection results reach it
 * through the listener methods it implements.
 */
class WalletLobbyViewModel(private val getPayQRMessageUseCase: GetPayQRMessageUseCase,
                           private val getSendMoneyMessageUseCase: GetSendMoneyMessageUseCase,
                           private val getLobbyOptionsUseCase: GetLobbyOptionsUseCase,
                           private val getTextButtonSendMoneyUseCase: GetTextButtonSendMoneyUseCase,
                           private val getWalletQueryUseCase: GetWalletQueryUseCase,
                           private val getLastConnectionUseCase: GetLastConnectionUseCase): BaseViewModel(),
    GetWalletQueryUseCase.WalletQueryListener, GetLastConnectionUseCase.LastConnectionListener {
    private var selectedItem: WalletCommonItem? = null
    var selectedNumber: String? = null
    var selectedDescription: String? = null
    var sendMoneyButton: WalletTextButtonSendMoneyModel? = null

    /** The home's observer of the options its list shows (the lazy the screen reads it from). */
    val lazyModel = lazy {
        GenderChangeObserver(this, 12)
    }
    val genderChangeObserver by lazyModel

    val isVisible = MutableLiveData<Boolean>()
    val walletQueryResult = MutableLiveData<WalletQuery>()
    val errors = MutableLiveData<List<ServiceError>>()
    val isLoading = MutableLiveData<Boolean>()
    val isProgressVisible = MutableLiveData<Boolean>()
    val items = MutableLiveData<List<WalletCommonItem>>()
    val filteredItems = MutableLiveData<List<WalletCommonItem>>()
    val isNetworkError = MutableLiveData(false)
    val isServerError = MutableLiveData(false)
    val lastConnection = MutableLiveData<LastConnection>()
    var ip = ""

    // The wallet home's (WalletLobbyFragment) members.
    /** The send-money button's state: "Código de pago", "Prender aquí", or any other for sending. */
    var title: String = ""
    /** The home's options are loaded: the screen's overlay goes. */
    val isReady = MutableLiveData<Boolean>()
    /** The dialog that asked for the Google Pay push token. */
    var selectedDialog: down_info_target? = null
    /** The remaining limit, as the history button reports it ("Cupo restante " and the amount). */
    val remainingText: String?
        get() = walletQueryResult.value?.data?.availableBalance
            ?.let { getLobbyOptionsUseCase.context.getString(R.string.remaining_text) + it }

    enum class down_info_target { SEND_MONEY, PAY_QR }

    /** The home's options (Firestore nativeWalletLobbyOptions, FBWalletCommonItem): the visible ones, in order. */
    fun loadLobbyOptions() {
        FirebaseFirestore.getInstance().collection("nativeWalletLobbyOptions").orderBy("order").get()
            .addOnSuccessListener { snapshot ->
                items.setValue(snapshot.documents.mapNotNull { it.toObject(FBWalletCommonItem::class.java) }
                    .filter { it.visible == true }
                    .map { WalletCommonItem(it.image, it.title, it.url, it.route, it.isSpecialFeature, it.visible, it.order, it.type) })
                isReady.setValue(true)
            }
            .addOnFailureListener { isReady.setValue(true) }
    }

    /** The dialogs' messages and the send screen's quick amounts (Firestore nativeWalletLobby). */
    fun loadLobbyMessages() {
        val lobby = FirebaseFirestore.getInstance().collection("nativeWalletLobby")
        lobby.document("messages").get().addOnSuccessListener { document ->
            selectedNumber = document.getString("payQrMessage") ?: selectedNumber
            selectedDescription = document.getString("sendMoneyMessage") ?: selectedDescription
        }
        lobby.document("sendMoneyButtons").get().addOnSuccessListener { document ->
            document.toObject(FBWalletTextButtonSendMoneyModel::class.java)?.let {
                sendMoneyButton = WalletTextButtonSendMoneyModel(it.buttonOne.toString(), it.buttonTwo.toString(), it.buttonThree.toString())
            }
        }
    }

    /** The wallet switched off on this phone: its stored identifiers go. */
    fun eraseWallet() {
        SharedPreferenceUtils.getPreferences(getLobbyOptionsUseCase.context).edit().remove("identificadorWallet").apply()
    }

    /**
     * Turning the wallet on for paying: Google Pay's push provisioning is not reached from here, so
     * the wallet is queried again as turned on.
     */
    fun getGooglePayPushToken() = queryWallet(true)
    companion object {
        @JvmStatic
        fun WalletLobbyViewModel.handleConnectionError(e : Throwable) {
            isLoading.postValue(false)
            when (e) {
                is NetworkException -> {
                    isNetworkError.setValue(true)
                }
                is ServerException -> {
                    isServerError.postValue(true)
                }
            }
        }
    }

    /**
     * Method that gets the last connection from the use case and load it.
     */
    fun loadLastConnection() {
        val useCase = getLastConnectionUseCase
        // Without tokens no request is sent. onErrors then gets an empty list, returns at once,
        // and lastConnection keeps its current value.
        val tokens: GetAppTokens? = useCase.securityRepository.getAppTokens(useCase.context, 1)
        if (tokens == null) {
            onErrors(emptyList())
        }

        if (tokens != null) {
            val requestId = useCase.requestIdProvider.provide()
            // The provided data must be a String at run time, or this cast throws
            // ClassCastException.
            val requestData = useCase.requestDataProvider.provide().y as String
            // ip is read at call time, so it must be set beforehand; otherwise the request carries
            // the empty string.
            val request = ConnectionRequest(requestId, requestData, ip)
            useCase.service.getLastConection(Environment.PROD, request, tokens.iaccessToken, tokens.accessToken,
                "exito", ConnectionSuccessCallback(this), ConnectionErrorCallback(this))
        }
    }

    /**
     * Method that queries the wallet while showing the progress indicator.
     * @param refresh is passed on to the wallet query.
     */
    fun queryWallet(refresh: Boolean) {
        // Progress is shown before the query starts; onWalletQuery and onWalletQueryError both
        // hide it again.
        isProgressVisible.setValue(true)
        GetWalletQueryUseCase.execute(getWalletQueryUseCase, refresh, this)
    }

    override fun onErrors(errors: List<ServiceError>) {
        // An empty list does not count as a failure, so lastConnection keeps its value. Only a
        // non-empty list clears it to null.
        if(errors.isEmpty()) return
        lastConnection.setValue(null)
    }

    override fun onWalletQuery(walletQuery: WalletQuery) {
        isProgressVisible.setValue(false)
        walletQueryResult.setValue(walletQuery)
        // A success publishes an empty error list so that errors from an earlier query are
        // cleared.
        errors.setValue(emptyList())
    }

    override fun onWalletQueryError(error: List<ServiceError>) {
        isProgressVisible.setValue(false)
        errors.setValue(error)
    }

    override fun onLastConnection(lastConnection: LastConnection) {
        this.lastConnection.setValue(lastConnection)
    }
}
