/*
 * Builds the points state in two chained calls: the membership query, then the balance query with
 * the same tokens, but only when data.isRegistered is true. Each failure ends in
 * PointDataModel(isError = true): missing tokens or profile, not registered, or either call's
 * error callback. The early exit sets value directly, while the repository callbacks use
 * postValue.
 */
package unnamed

import android.app.Application
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.R
import com.syverio.appcompania.models.puntoscolombia.BannerPuntosColombiaItem
import com.syverio.appcompania.models.puntoscolombia.PointDataModel
import repository.profile.ProfileRepository

/**
 * The user's Puntos Colombia: the membership (querypuntoscolombia) and, for a member, the balance
 * (getbalancepuntoscolombia), with the carousel of what the points are for.
 */
class PuntosColombiaViewModel(application: Application) : AndroidViewModel(application) {

    val stateLiveData = MutableLiveData<PointDataModel>()
    /**
     * Built once per view model from three text/image resource pairs; the !! throws if getDrawable
     * returns null for one of them.
     */
    val adapter = PuntosColombiaBannersAdapter(
        listOf(
            R.string.pco_banner_earn to R.drawable.pco_banner_earn,
            R.string.pco_banner_redeem to R.drawable.pco_banner_redeem,
            R.string.pco_banner_allies to R.drawable.pco_banner_allies
        ).map { (text, image) ->
            BannerPuntosColombiaItem(ContextCompat.getDrawable(application, image)!!, application.getString(text))
        }
    )
    private val repository = ProfileRepository()

    init {
        // Starts loading on creation. LiveData keeps the last state, so a binding attached later
        // still renders it.
        loadPoints()
    }

    fun loadPoints() {
        val context = getApplication<Application>()
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1)
        val profile = SharedPreferenceUtils.getUserProfile(context)
        // Without stored tokens or profile no request is sent, and the error state is set at once.
        if (tokens == null || profile == null) {
            stateLiveData.value = PointDataModel(isError = true)
            return
        }
        // A missing document number or type is sent as an empty string, not null.
        repository.getPuntosColombia(
            Environment.PROD,
            PuntosColombiaRequest(profile.documentNumber.orEmpty(), profile.documentType.orEmpty()),
            tokens.iaccessToken, tokens.accessToken, "exito",
            { response ->
                if (response.data?.isRegistered == true) loadBalance(tokens)
                else stateLiveData.postValue(PointDataModel(isError = true))
            },
            { stateLiveData.postValue(PointDataModel(isError = true)) }
        )
    }

    /**
     * Maps the balance to display strings. A null expiringPoints shows as "0" and null dates as
     * empty text, so expiringPoints = null with expirationDate = null gives "0" and "".
     */
    private fun loadBalance(tokens: AppTokens) {
        repository.getBalancePuntosColombia(
            Environment.PROD, BalanceRequest(NetworkChecker.getIpAddress()),
            tokens.iaccessToken, tokens.accessToken, "exito",
            { balance ->
                stateLiveData.postValue(
                    PointDataModel(
                        points = balance.points.toString(),
                        updateDate = balance.lastUpdateDate.orEmpty(),
                        expiringPoints = (balance.expiringPoints ?: 0).toString(),
                        expirationDate = balance.expirationDate.orEmpty()
                    )
                )
            },
            { stateLiveData.postValue(PointDataModel(isError = true)) }
        )
    }
}
