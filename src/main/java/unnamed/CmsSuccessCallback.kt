package unnamed

import android.util.Log
import com.google.firebase.perf.metrics.Trace
import com.google.gson.Gson
import com.syverio.appcompania.landing.models.CMSModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPLPViewModel

/** The product list's CMS page arrived: the trace ends and the page goes to the view model. */
class CmsSuccessCallback(private val trace: Trace, private val model: MyShoppingPLPViewModel) : (String) -> Unit {
    override fun invoke(json: String) {
        trace.stop()
        try {
            val cmsModel = Gson().fromJson(json, CMSModel::class.java)
            model.cmsData.value = cmsModel
            model.onCmsDataLoaded(cmsModel)
        } catch (e: Exception) {
            Log.d("CmsSuccessCallback", e.toString())
            model.onCmsDataError(emptyList())
        }
    }
}
