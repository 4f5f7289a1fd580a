package unnamed

import com.google.firebase.firestore.FirebaseFirestore
import com.syverio.appcompania.models.newmydiscount.DiscountAppConfig

/**
 * The "Mi descuento" app configuration (Firestore appConfig/myDiscount): cache lifetimes of the
 * discount lists, in minutes, and the coupon view type. execute() answers at once with the last
 * configuration read (the defaults before the first read) and refreshes it from Firestore.
 */
class GetMyDiscountAppConfigUseCase {

    fun execute(): DiscountAppConfig {
        refresh()
        return config
    }

    /** The configuration, as execute() gives it. */
    fun getConfig(): DiscountAppConfig = execute()

    /** Reads the document again; a missing document or field keeps the current value. */
    fun refresh() {
        try {
            FirebaseFirestore.getInstance().collection(COLLECTION).document(DOCUMENT).get()
                .addOnSuccessListener { document ->
                    val data = document?.data
                    if (data != null) {
                        val current = config
                        config = DiscountAppConfig(
                            ttlMinGetDiscount = (data["ttlMinGetDiscount"] as? Number)?.toLong() ?: current.ttlMinGetDiscount,
                            ttlMinGetDiscountLobby = (data["ttlMinGetDiscountLobby"] as? Number)?.toLong() ?: current.ttlMinGetDiscountLobby,
                            viewType = data["viewType"] as? String ?: current.viewType
                        )
                    }
                }
        } catch (e: Exception) {
            // Without Firestore the last configuration stays in use.
        }
    }

    companion object {
        const val COLLECTION = "appConfig"
        const val DOCUMENT = "myDiscount"

        /** Shared by every instance, so a read made for one screen serves the next. */
        @Volatile
        var config: DiscountAppConfig = DiscountAppConfig()
    }
}
