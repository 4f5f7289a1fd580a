package com.syverio.appcompania.viewmodels.wallet

import com.syverio.appcompania.models.securityrepository.GetAppTokens
import com.syverio.appcompania.models.wallet.WalletCommonItem
import com.syverio.appcompania.models.wallet.WalletTextButtonSendMoneyModel
import unnamed.BaseViewModel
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
import unnamed.ii5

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
    private var selectedNumber: String? = null
    private var selectedDescription: String? = null
    private var sendMoneyButton: WalletTextButtonSendMoneyModel? = null

    val genderChangeObserver by lazy {
        GenderChangeObserver(this, 12)
    }

    val isVisible = ii5<Boolean>()
    val walletQueryResult = ii5<WalletQuery>()
    val errors = ii5<List<ServiceError>>()
    val isLoading = ii5<Boolean>()
    val isProgressVisible = ii5<Boolean>()
    val items = ii5<List<WalletCommonItem>>()
    val filteredItems = ii5<List<WalletCommonItem>>()
    val isNetworkError = ii5(false)
    val isServerError = ii5(false)
    val lastConnection = ii5<LastConnection>()
    var ip = ""
    companion object {
        @JvmStatic
        fun WalletLobbyViewModel.handleConnectionError(e : Throwable) {
            isLoading.l(false)
            when (e) {
                is NetworkException -> {
                    isNetworkError.j(true)
                }
                is ServerException -> {
                    isServerError.l(true)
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
        isProgressVisible.j(true)
        GetWalletQueryUseCase.execute(getWalletQueryUseCase, refresh, this)
    }

    override fun onErrors(errors: List<ServiceError>) {
        // An empty list does not count as a failure, so lastConnection keeps its value. Only a
        // non-empty list clears it to null.
        if(errors.isEmpty()) return
        lastConnection.j(null)
    }

    override fun onWalletQuery(walletQuery: WalletQuery) {
        isProgressVisible.j(false)
        walletQueryResult.j(walletQuery)
        // A success publishes an empty error list so that errors from an earlier query are
        // cleared.
        errors.j(emptyList())
    }

    override fun onWalletQueryError(error: List<ServiceError>) {
        isProgressVisible.j(false)
        errors.j(error)
    }

    override fun onLastConnection(lastConnection: LastConnection) {
        this.lastConnection.j(lastConnection)
    }
}
