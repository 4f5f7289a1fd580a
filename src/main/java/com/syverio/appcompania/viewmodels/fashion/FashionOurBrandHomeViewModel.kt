/*
 * Holds screen state for a fashion brand home: title, loading flag, selected brand, recommended
 * products, session tokens and ids, order form id and collection id. The recommendation title is
 * kept in a MutableStateFlow that starts with a Spanish default. It is exposed read-only as
 * titleFlow, so collectors see each new value set on titleStateFlow.
 */
package com.syverio.appcompania.viewmodels.fashion

import android.app.Application
import com.syverio.appcompania.models.fashion.FashionParametrizationRecommendedProducts
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import unnamed.BaseViewModel

class FashionOurBrandHomeViewModel(app: Application) : BaseViewModel(app) {
    var title: String = ""
    var loading: Boolean = false
    var selectedBrand: String? = null
    var recommendedProducts: List<FashionParametrizationRecommendedProducts> = listOf()
    val titleStateFlow = MutableStateFlow("Recomendados para ti")
    /**
     * The same flow as titleStateFlow, typed as StateFlow so holders of this reference cannot set
     * the value.
     */
    val titleFlow: StateFlow<String> = titleStateFlow
    private val application: Application = app
    /** What FashionOurBrandHomeFragment keeps here: the session's tokens and ids, the searched collection. */
    val context: android.content.Context get() = application
    var iAccessToken: String = ""
    var accessToken: String = ""
    var vtexSegment: String = ""
    var vtexSession: String = ""
    var orderFormId: String = ""
    var collectionId: String = ""

}
