/*
 * Holds screen state for a fashion categories home: the selected category, its recommended
 * products, and a recommendation title with a Spanish default. It also keeps session tokens and
 * ids, the order form id and display titles. The class has no logic, so callers read and write
 * every field directly.
 */
package com.syverio.appcompania.viewmodels.fashion

import android.app.Application
import com.syverio.appcompania.models.fashion.FashionParametrizationRecommendedProducts
import unnamed.BaseViewModel

class FashionCategoriesHomeViewModel(app: Application) :
    BaseViewModel(app) {

    var categoryName: String? = null;
    var categoryId: String? = null;
    var recommendedProducts: List<FashionParametrizationRecommendedProducts> = listOf()
    var recommendedTitle: String = "Recomendados para ti"
    var hasRecommendations: Boolean = false
    /** What FashionSubCategoriesHomeFragment keeps here: the session's tokens and ids, the titles it shows and sends. */
    var iaccessToken: String = ""
    var accessToken: String = ""
    var sessionId: String? = null
    var sessionKey: String = ""
    var orderFormId: String = ""
    var pendingOrderFormSync: Boolean = false
    var titleSubcategories: String = ""
    var titleRecommendedProducts: String = ""
}
