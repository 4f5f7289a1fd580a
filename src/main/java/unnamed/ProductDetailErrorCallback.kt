package unnamed

import android.util.Log

/** Reading the details of the products added failed: logged. */
class ProductDetailErrorCallback : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) {
        Log.d("lists", "products detail: ${errors.firstOrNull()?.message}")
    }

    companion object {
        val INSTANCE = ProductDetailErrorCallback()
    }
}
