package unnamed

import com.syverio.appcompania.landing.models.CMSSectionModel

/** The pre-home's CMS page: its listener gets the sections, or the errors. */
class CMSDataPreHomeUseCase {

    interface Callback {
        fun onCMSDataLoaded(cmsModel: List<CMSSectionModel>)
        fun onCMSDataError(error: List<ServiceError>)
    }
}
