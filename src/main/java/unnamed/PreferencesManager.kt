package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import com.syverio.appcompania.models.securityrepository.GetAppTokens

/**
 * The stored session as the food home reads it: the app tokens, the user's location (city and
 * store of the chosen delivery method) and account, the "navigationFromNewHome" mark the shopping
 * home writes, and the stored frequent products. It reads what SharedPreferenceUtils stores.
 */
object PreferencesManager {
    data class UserLocation(val cityCode: String, val storeCode: String)
    data class UserAccount(val userId: String)

    fun getPreferences(context: Context): SharedPreferences = SharedPreferenceUtils.getPreferences(context)

    fun getAppTokens(context: Context, version: Int): GetAppTokens? =
        SharedPreferenceUtils.getAppTokens(context, version)?.let {
            GetAppTokens(it.iaccessToken, 0, it.accessToken, it.refreshToken ?: "", it.expiresIn ?: 0, 0)
        }

    /** Pickup orders are of the store's city, home delivery of the address' city; null without a delivery method. */
    fun getUserLocation(context: Context): UserLocation? =
        SharedPreferenceUtils.getDeliveryMethod(context)?.let { method ->
            val city = if (method.type == "PE") method.store?.city else method.address?.city
            UserLocation(city ?: "", method.store?.dependencyCode ?: "")
        }

    fun getUserAccount(context: Context): UserAccount? =
        SharedPreferenceUtils.getAssociationResult(context)?.let { UserAccount(it.userId ?: "") }

    /** The shopping home writes the mark in the "data" preferences. */
    fun clearNavigationFromNewHome(context: Context) {
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("navigationFromNewHome", false).apply()
    }

    fun getFrequentProducts(context: Context): ArrayList<PlpItem>? =
        getPreferences(context).getString("frequentProducts", null)?.let { Gson().fromJson(it, PlpItemListType().type) }
}
