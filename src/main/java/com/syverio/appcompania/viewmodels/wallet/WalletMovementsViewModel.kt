package com.syverio.appcompania.viewmodels.wallet

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import repository.tuya.TuyaRepository
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import unnamed.AppTokens
import unnamed.BaseViewModel
import unnamed.Environment
import unnamed.MovementsRequest
import unnamed.GetWalletQueryUseCase
import unnamed.Movement
import unnamed.MovementsPage
import unnamed.ServiceError
import unnamed.UserProfile
import unnamed.WalletQuery
import androidx.lifecycle.MutableLiveData

class WalletMovementsViewModel(val context: Application,
                               private val tuyaRepository: TuyaRepository,
                               private val getWalletQueryUseCase: GetWalletQueryUseCase): BaseViewModel(),
    GetWalletQueryUseCase.WalletQueryListener, CoroutineScope {
    // Profile stored as JSON in the "data" preferences
    private val profile: UserProfile? by lazy {
        val get = context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("profile", "")
        // A missing or empty "profile" entry gives null instead of being parsed. The profile is
        // read once, on first access, and then kept.
        if (get.isNullOrEmpty()) null else Gson().fromJson(get, UserProfile::class.java) as UserProfile
    }

    val movementsQueryName: String = "consulta_movimientos"
    val amountText = MutableLiveData<String>()
    val isLoadingBalance = MutableLiveData(false)
    // Shown from the start (the screen collapses the card and hides the list on false).
    val hasBalance = MutableLiveData(true)
    val hasError = MutableLiveData<Boolean>()
    val isVisible = MutableLiveData(false)
    val isLoading = MutableLiveData(false)
    // The service is taken as available until it says otherwise (false shows the error dialog).
    val isEnabled = MutableLiveData(true)
    var movementsPage = MovementsPage(mutableListOf())
    private var movements: ArrayList<Movement> = arrayListOf()
    private val job: CompletableJob = Job()

    /**
     * Coroutines in this scope run on Dispatchers.Main plus this view model's job; onCleared cancels the same
     * context.
     */
    override val coroutineContext: CoroutineContext get() {
        return Dispatchers.Main + job
    }

    override fun onWalletQuery(walletQuery: WalletQuery) {
        isLoading.setValue(false)

        // A failed query or a null availableBalance leaves amountText unchanged.
        if (walletQuery.isSuccess) {
            walletQuery.data.availableBalance?.let { balanceText ->
                if (balanceText.isNotEmpty()) {
                    var amount = balanceText
                    try {
                        // German grouping uses dots for thousands and a comma for decimals, e.g.
                        // "1234567.5" becomes "1.234.567,5".
                        val formatter = NumberFormat.getNumberInstance(Locale.GERMAN) as DecimalFormat
                        amount = formatter.format(balanceText.toDouble())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    amountText.setValue("$ $amount")
                } else {
                    amountText.setValue("$ 0")
                }
            }
        }
    }

    override fun onWalletQueryError(error: List<ServiceError>) {
        isLoading.setValue(false)
        // isLoading is reset even for an empty list, but hasError is set only when at least one
        // error arrives.
        if (error.isEmpty()) return
        hasError.setValue(true)
    }

    override fun onCleared() {
        coroutineContext.cancel()
    }

    // The lazy profile's getter takes the name getProfile on the JVM, so this one is named apart.
    @JvmName("getStoredProfile")
    fun getProfile(): UserProfile? = profile

    /** Asks for the wallet's movements (movementsquery) and lists them in movementsPage. */
    fun getMovements(tokens: AppTokens, request: MovementsRequest) {
        isLoading.postValue(true)
        tuyaRepository.movementsQuery(Environment.PROD, request, tokens.iaccessToken, tokens.accessToken, { page ->
            movements = ArrayList(page.movimientos)
            movementsPage.items.clear()
            movementsPage.items.addAll(movements)
            movementsPage.notifyDataSetChanged()
            isVisible.setValue(movements.isNotEmpty())
            isLoading.setValue(false)
            isLoadingBalance.setValue(false)
        }, { errors ->
            isLoading.setValue(false)
            isLoadingBalance.setValue(false)
            if (errors.isNotEmpty()) hasError.setValue(true)
        })
    }

    /** Stores whether the balance is shown (true) or hidden. */
    fun updateMaskedPreference(isChecked: Boolean) {
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("walletBalanceVisible", isChecked).apply()
        // Shown: the balance is asked for (walletquery) and onWalletQuery shows it; hidden: masked.
        if (isChecked) {
            isLoading.setValue(true)
            GetWalletQueryUseCase.execute(getWalletQueryUseCase, false, this)
        } else {
            amountText.setValue("$ ***")
        }
    }

    /** The request's origin. */
    val origin: String = "app"

    /** The client and account the movements request names, from the stored profile. */
    data class MovementsUser(val customerId: String?, val accountNumber: String?, val alternateAccountNumber: String?)

    fun getUserProfile(): MovementsUser? =
        profile?.let { MovementsUser(it.customerId ?: it.id ?: "", it.accountNumber, null) }
}
