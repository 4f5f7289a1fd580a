package unnamed

import android.util.Log
import com.google.firebase.perf.metrics.Trace
import com.syverio.appcompania.viewmodels.fashion.FashionPdpViewModel

/**
 * Reading the details of the products added failed: logged. For the fashion product page (a trace
 * and its view model), the errors go to the page and the trace is stopped.
 */
class ProductDetailErrorCallback private constructor(
    private val trace: Trace?,
    private val pdpModel: FashionGetProductDetailsUseCase.Callback?
) : (List<ServiceError>) -> Unit {

    constructor() : this(null, null)

    constructor(trace: Trace, model: FashionPdpViewModel) : this(trace, model as FashionGetProductDetailsUseCase.Callback)

    override fun invoke(errors: List<ServiceError>) {
        trace?.stop()
        val model = pdpModel
        if (model != null) model.onServiceError(errors)
        else Log.d("lists", "products detail: ${errors.firstOrNull()?.message}")
    }

    companion object {
        val INSTANCE = ProductDetailErrorCallback()
    }
}
