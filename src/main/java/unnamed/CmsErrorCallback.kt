package unnamed

import com.google.firebase.perf.metrics.Trace
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPLPViewModel

/** The product list's CMS page failed: the trace ends and the ribbon is hidden. */
class CmsErrorCallback(private val trace: Trace, private val model: MyShoppingPLPViewModel) : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) {
        trace.stop()
        model.onCmsDataError(errors)
    }
}
