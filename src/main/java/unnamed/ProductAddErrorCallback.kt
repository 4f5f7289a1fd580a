package unnamed

import android.util.Log

/** Reading the list's products after an add failed: logged. */
class ProductAddErrorCallback : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) {
        Log.d("lists", "list products: ${errors.firstOrNull()?.message}")
    }

    companion object {
        val INSTANCE = ProductAddErrorCallback()
    }
}
