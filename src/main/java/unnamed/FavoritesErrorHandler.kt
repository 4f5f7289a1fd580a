package unnamed

import android.os.Handler
import android.os.Looper

/** Failure callback of CatalogRepository.getProductsFavoriteList: the failure view, on the main thread. */
class FavoritesErrorHandler(private val failure: (Boolean) -> Unit) : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) {
        Handler(Looper.getMainLooper()).post { failure(false) }
    }
}
