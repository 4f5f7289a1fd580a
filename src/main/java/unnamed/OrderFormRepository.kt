package unnamed

import android.content.Context
import com.google.gson.Gson
import com.syverio.appcompania.models.localorderform.Items
import com.syverio.appcompania.models.localorderform.LocalOrderForm

/**
 * The local order form (the cart kept on the device until it is synced), stored as JSON under
 * "localOrderForm" in the "data" preferences.
 */
class OrderFormRepository {

    fun getLocalOrderForm(context: Context): LocalOrderForm? =
        SharedPreferenceUtils.getPreferences(context).getString(KEY, null)
            ?.let { Gson().fromJson(it, LocalOrderForm::class.java) }

    fun saveLocalOrderForm(context: Context, orderForm: LocalOrderForm) {
        SharedPreferenceUtils.getPreferences(context).edit().putString(KEY, Gson().toJson(orderForm)).apply()
    }

    /** The sales channel of the stored local order form; 0 when there is none. */
    fun getActualSalesChannel(context: Context): Int = getLocalOrderForm(context)?.salesChannel ?: 0

    /** Creates an empty local order form, unless one is already stored. */
    fun createLocalOrderForm(context: Context) {
        if (getLocalOrderForm(context) != null) return
        saveLocalOrderForm(
            context,
            LocalOrderForm(
                items = Items(arrayListOf(), arrayListOf()),
                clientProfileData = null,
                shippingData = null,
                customData = null,
                validateCoverage = null,
                totalQuantityItems = 0,
                orderFormId = "",
                salesChannel = 1,
                hasCoverage = false
            )
        )
    }

    companion object {
        private const val KEY = "localOrderForm"
    }
}
