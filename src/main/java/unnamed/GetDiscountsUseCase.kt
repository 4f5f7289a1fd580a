package unnamed

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.google.firebase.perf.FirebasePerformance
import com.syverio.appcompania.models.newmydiscount.DiscountModel
import java.util.UUID
import repository.mydiscount.NewMyDiscountRepository
import repository.mydiscount.RequestParamsDiscount

/**
 * Loads the user's coupons from the discount service (getdiscounts for "Mi descuento",
 * getdiscountslobby for the lobby carousel) and maps them into DiscountModel.
 */
class GetDiscountsUseCase(val context: Context) {
    val performance: FirebasePerformance = FirebasePerformance.getInstance()
    val newMyDiscountRepository: NewMyDiscountRepository = NewMyDiscountRepository()
    val repository: NewMyDiscountRepository get() = newMyDiscountRepository
    val sharedPreferenceUtils = SharedPreferenceUtils
    val appVersionProvider = AppVersionProvider(context)
    val deviceInfoProvider = DeviceInfoProvider(context)

    interface Listener {
        fun onLobbyDiscountsSuccess(coupons: List<DiscountModel>)
        fun onLobbyDiscountsError(errors: List<ServiceError>)
    }

    /** The app's version code, sent with each request. */
    class AppVersionProvider(val context: Context) {
        fun getVersionCode(): String = try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            info.longVersionCode.toString()
        } catch (e: Exception) {
            "0"
        }
    }

    /** The device: its model and its id. */
    class DeviceInfoProvider(val context: Context) {
        fun getDeviceInfo(): Pair<String, String> {
            val id = try {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                null
            }
            return Pair(Build.MODEL ?: "", id ?: "")
        }
    }

    /** The request body: version, device and a new session id per request. */
    fun buildRequest(): GetDiscountsRequest =
        GetDiscountsRequest(appVersionProvider.getVersionCode(), deviceInfoProvider.getDeviceInfo().second, UUID.randomUUID().toString())

    /** Request parameters from the stored tokens, or null without a session. */
    fun buildParams(): RequestParamsDiscount? {
        val tokens = sharedPreferenceUtils.getAppTokens(context, 1) ?: return null
        return RequestParamsDiscount(Environment.PROD, tokens.iaccessToken, tokens.accessToken, "exito", salesChannel(context))
    }

    /** The lobby coupons, mapped, to [listener]. Missing tokens give ServiceError(null, null). */
    fun getLobbyDiscounts(ttlMinutes: Long, listener: Listener) {
        val params = buildParams()
        if (params == null) {
            listener.onLobbyDiscountsError(listOf(ServiceError(null, null)))
            return
        }
        val trace = performance.newTrace("getLobbyDiscounts")
        trace.start()
        newMyDiscountRepository.setupCache(CacheConfig(context))
        newMyDiscountRepository.getDiscountsLobbyCached(
            params, buildRequest(), ttlMinutes,
            { response ->
                trace.stop()
                mapLobbyDiscounts(response, listener)
            },
            { errors ->
                trace.stop()
                listener.onLobbyDiscountsError(errors)
            }
        )
    }

    /** Lobby coupons come flat: each is a single coupon. */
    fun mapLobbyDiscounts(response: List<Discount>, listener: Listener) {
        listener.onLobbyDiscountsSuccess(response.map { DiscountModel.fromNewMyDiscountCoupon(it, true) })
    }

    /**
     * getdiscounts groups: a group of one is a single coupon; a larger group becomes its first
     * coupon holding every member as an inner coupon.
     */
    fun mapDiscounts(groups: List<List<Discount>>): List<DiscountModel> =
        groups.filter { it.isNotEmpty() }.map { group ->
            if (group.size == 1) {
                DiscountModel.fromNewMyDiscountCoupon(group[0], true)
            } else {
                val inner = group.map { DiscountModel.fromNewMyDiscountCoupon(it, true) }
                DiscountModel.fromNewMyDiscountCoupon(group[0], true, inner)
            }
        }

    /** The session store, the store and the sales channel the discount home builds its request from. */
    val securityRepository: SessionManager get() = SessionManager
    val storeProvider = StoreProvider()
    val channelProvider = ChannelProvider()
    /** Where the "wow" home reads the customer's segment: the store's provider. */
    val customerProvider: StoreProvider get() = storeProvider

    inner class StoreProvider {
        /** The brand and the store (sales channel) of the order form. */
        fun getStore(): Pair<String, Any> = "exito" to salesChannel(context)
        /** The store (sales channel) alone, as the "wow" home asks for it. */
        fun getStoreId(): String = salesChannel(context)
        /** The brand and the customer's segment (the sales channel), as the "wow" home asks for them. */
        fun getCustomer(): Pair<String, String> = "exito" to salesChannel(context)
    }

    inner class ChannelProvider {
        fun getChannel(): String = salesChannel(context)
    }

    companion object {
        /** The sales channel stored with the order form ("salesChannel"), the request's segment. */
        fun salesChannel(context: Context): String =
            SharedPreferenceUtils.getPreferences(context).getString("salesChannel", null) ?: "1"
    }
}
