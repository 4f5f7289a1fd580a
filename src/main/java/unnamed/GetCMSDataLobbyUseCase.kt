package unnamed

import com.syverio.appcompania.landing.models.CMSSectionModel
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import repository.cms.CMSRepository

/**
 * The lobby's CMS page: its sections split by kind (ribbon, banner, carousel, chronometer), and
 * the products of its carousels.
 */
class GetCMSDataLobbyUseCase(val cmsRepository: CMSRepository, val productsUseCase: CMSProductsUseCase) {

    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false; coerceInputValues = true }

    interface DataListener {
        fun onCmsDataSuccess(
            listRibbon: List<CMSSectionModel>,
            listBanner: List<CMSSectionModel>,
            listCarousel: List<CMSSectionModel>,
            listPLUsCarousels: List<String>,
            listChronometer: List<CMSSectionModel>
        )

        fun onCmsDataError(error: List<ServiceError>)
    }

    interface CarouselListener {
        fun onCmsCarouselsLoaded(listCMSCarousels: List<CMSCarousel>)
    }

    /** Splits the page's sections by their name; every carousel's PLUs, in order, without repeats. */
    fun mapDataCMS(response: String, listener: DataListener) {
        val page = try {
            json.decodeFromString(CMSPage.serializer(), response)
        } catch (e: Exception) {
            listener.onCmsDataError(listOf(ServiceError("", e.toString())))
            return
        }
        val sections = page.sections
        fun ofKind(kind: String) = sections.filter { it.name.contains(kind, ignoreCase = true) }
        val carousels = ofKind("carousel")
        val plus = carousels.flatMap { it.data?.listPLU ?: emptyList() }.distinct()
        listener.onCmsDataSuccess(ofKind("ribbon"), ofKind("banner"), carousels, plus, ofKind("chronometer"))
    }

    /** One CMSCarousel per carousel section, with its products in the section's PLU order, up to its maximum. */
    fun mapCarousels(listCarouselModel: List<CMSSectionModel>, products: List<Product>, listener: CarouselListener) {
        val byId = products.associateBy { it.id }
        val carousels = listCarouselModel.map { section ->
            val plus = section.data?.listPLU ?: emptyList()
            val max = section.data?.maxProductsToShow ?: plus.size
            CMSCarousel(
                section.id,
                section.data?.titleCarousel ?: "",
                plus,
                plus.mapNotNull { byId[it] }.take(max)
            )
        }
        listener.onCmsCarouselsLoaded(carousels)
    }

    /** A CMS page as the CMS service returns it. */
    @Serializable
    data class CMSPage(
        val id: String = "",
        val sections: List<CMSSectionModel> = emptyList()
    )
}
