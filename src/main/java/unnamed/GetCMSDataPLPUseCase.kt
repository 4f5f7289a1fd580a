package unnamed

import com.syverio.appcompania.landing.models.CMSModel

/** The product list's CMS page; the view model is its Listener. */
class GetCMSDataPLPUseCase {
    interface Listener {
        fun onCmsDataLoaded(cmsModel: CMSModel)
        fun onCmsDataError(error: List<ServiceError>)
        fun onConnectionError()
    }
}
