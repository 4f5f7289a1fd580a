package unnamed

import android.content.Context
import com.syverio.appcompania.landing.models.CMSModel
import com.syverio.appcompania.landing.models.CMSSectionModel
import repository.cms.CMSRepository

/**
 * Loads a CMS landing page: the repository fetches the page, handleLandingResponse decodes it and
 * hands the callback the sections a landing shows (sliders and card grids).
 */
class LandingUseCase(val context: Context) {

    val networkHelper: NetworkChecker = NetworkChecker
    val repository: CMSRepository = CMSRepository()

    interface LandingUseCaseCallback {
        fun onComponentsLoaded(listLandingComponent: List<CMSSectionModel>)
        fun onError(error: List<ServiceError>)
    }

    /** A body that is not a CMS page goes to onError. */
    fun handleLandingResponse(response: String, callback: LandingUseCaseCallback) {
        val page = try {
            repository.json.decodeFromString(CMSModel.serializer(), response)
        } catch (e: Exception) {
            callback.onError(listOf(ServiceError("", e.message ?: e.toString())))
            return
        }
        val components = page.sections.filter {
            !it.data?.listSlides.isNullOrEmpty() || !it.data?.listCards.isNullOrEmpty()
        }
        callback.onComponentsLoaded(components)
    }
}
