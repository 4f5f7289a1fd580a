package unnamed

import repository.profile.ProfileRepository

/** Loads a page of the user's order history (getorders). */
class GetOrdersUseCase {

    interface GetOrdersCallback {
        fun onSuccess(getOrders: OrdersPage)
        fun onError(errors: List<ServiceError>)
    }

    private val profileRepository = ProfileRepository()

    /** Asks getorders for the page (source tells which caller asks; the answer is the same). */
    fun execute(
        environment: Environment,
        page: Int,
        version: Int,
        iAccessToken: String,
        accessToken: String,
        partnerId: String,
        source: Int,
        callback: GetOrdersCallback
    ) {
        profileRepository.getOrders(environment, page, version, iAccessToken, accessToken, partnerId,
            { callback.onSuccess(it) }, { callback.onError(it) })
    }
}
