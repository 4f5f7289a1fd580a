package unnamed

import android.app.Application
import android.os.Handler
import android.os.Looper
import repository.profile.ProfileRepository

/**
 * Asks usualOrder for the products the logged user usually buys (cached for a day); the listener
 * hears on the main thread.
 */
class GetUsualOrdersUseCase(val context: Application, val profileRepository: ProfileRepository) {

    interface Listener {
        fun onUsualOrdersSuccess(
            products: List<UsualOrderProduct>,
            isFromCache: Boolean,
            hasMorePages: Boolean,
            isRefresh: Boolean
        )

        fun onUsualOrdersError(errors: List<ServiceError>) {}
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    fun execute(listener: Listener, isRefresh: Boolean = false) {
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1)
        val user = SharedPreferenceUtils.getUserProfile(context)
        if (tokens == null || user == null) {
            listener.onUsualOrdersError(listOf(ServiceError(null, null)))
            return
        }
        profileRepository.usualOrderCached(
            Environment.PROD, user.documentNumber ?: "", user.documentType ?: "", MAX_PRODUCTS,
            tokens.iaccessToken, tokens.accessToken, "exito",
            { response ->
                val products = response.products.map { UsualOrderProduct.fromProduct(it) }
                // The repository answers off the main thread; the listener sets its list directly.
                mainHandler.post { listener.onUsualOrdersSuccess(products, false, products.size >= MAX_PRODUCTS, isRefresh) }
            },
            { errors -> mainHandler.post { listener.onUsualOrdersError(errors) } }
        )
    }

    companion object {
        const val MAX_PRODUCTS = 20
    }
}
