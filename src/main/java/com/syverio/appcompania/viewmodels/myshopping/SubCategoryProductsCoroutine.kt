/*
 * Builds the category path and facet map for a sub-category product search, then starts that
 * search. The suspending function first derives linkOriginal and originalMap from the model's
 * department, department category and selected category. It then prefers the caller's link and map
 * when they are non-empty, and runs searchProducts. After that it refreshes the tokens and issues
 * getProductsSearch, whose result and error go to the two handlers. The second overload only wraps
 * the first into a block that can be launched on a CoroutineScope.
 */
package com.syverio.appcompania.viewmodels.myshopping

import com.syverio.appcompania.viewmodels.common.CartViewModel
import java.util.Locale

internal suspend fun SubCategoryProductsCoroutine(
    model: MyShoppingPLPViewModel,
    linkFound: String,
    mapFound: String,
    firstLoad: Boolean,
    cartViewModel: CartViewModel
) {

    // Coverage is read once and given both to the request and to the search handler, so both see
    // the same value.
    val hasCoverage = model.hasCoverageUseCase.execute(model.application)
    val selectedCategory = model.selectedCategory.getValue()
    if (!selectedCategory.isNullOrEmpty()) {
        // Each path segment has one map entry; for example, department "Mercado", category
        // "Frutas" and selection "Citricos" give "mercado/frutas/citricos" with three category
        // levels.
        model.linkOriginal = model.department.lowercase(Locale.getDefault()) + "/" + model.departmentCategory.lowercase(Locale.getDefault()) + "/" + (model.selectedCategory.getValue() ?: "").lowercase(Locale.getDefault())
        model.originalMap = "category-1,category-2,category-3"
    } else {
        // When neither a selection nor a department category is present, linkOriginal and
        // originalMap keep their previous values.
        if (model.departmentCategory.isNotEmpty()) {
            model.linkOriginal = model.department.lowercase(Locale.getDefault()) + "/" + model.departmentCategory.lowercase(Locale.getDefault())
            model.originalMap = "category-1,category-2"
        }
    }

    // A non-empty linkFound or mapFound wins over the stored value.
    model.link = linkFound.ifEmpty { model.originalLink }
    model.map = mapFound.ifEmpty { model.originalMap }

    MyShoppingPLPViewModel.searchProducts(model, firstLoad, "", model.link, model.map)

    // check throws IllegalStateException when setTokens returns false, so no request is sent.
    check(model.setTokens()) { "Error in regionID" }
    val signal = model.updateSignal.get()

    model.searchCategoryProducts.getProductsSearch(
        model.iAccessToken,
        model.accessToken,
        model.regionId,
        "",
        model.searchCategoryProducts.pageFrom(),
        model.searchCategoryProducts.pageTo(),
        model.sortOrder,
        model.link,
        model.map,
        hasCoverage,
        signal,
        SubCategorySearchHandler(model, cartViewModel, hasCoverage),
        SubCategoryErrorHandler(model)
    )
}

/** The coroutine block MyShoppingPLPViewModel.getSubCategoryProducts launches. */
internal fun SubCategoryProductsCoroutine(
    model: MyShoppingPLPViewModel,
    linkFound: String,
    mapFound: String,
    firstLoad: Boolean,
    cartViewModel: CartViewModel,
    continuation: Any?
): suspend kotlinx.coroutines.CoroutineScope.() -> Unit = {
    SubCategoryProductsCoroutine(model, linkFound, mapFound, firstLoad, cartViewModel)
}
