package unnamed

import com.google.gson.Gson
import com.syverio.appcompania.models.newmydiscount.DiscountAppConfig
import com.google.firebase.firestore.FirebaseFirestore

/**
 * The discounts' app config (cache TTLs, view type). execute() answers at once with the last
 * config read from Firestore (appConfig/myDiscount), or the defaults before the first read.
 */
class GetMyDiscountAppConfigUseCase {

    fun execute(): DiscountAppConfig {
        refresh()
        return cached ?: DiscountAppConfig()
    }

    private fun refresh() {
        FirebaseFirestore.getInstance().collection("appConfig").document("myDiscount").get()
            .addOnSuccessListener { snapshot ->
                val data = snapshot.data
                if (data != null) {
                    cached = try {
                        Gson().fromJson(Gson().toJson(data), DiscountAppConfig::class.java)
                    } catch (e: Exception) {
                        cached
                    }
                }
            }
    }

    companion object {
        @Volatile
        private var cached: DiscountAppConfig? = null
    }
}
