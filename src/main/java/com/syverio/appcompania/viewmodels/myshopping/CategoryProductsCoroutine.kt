/*
 * Runs one category product fetch: it reads delivery coverage, prepares the search through
 * searchProducts with the view model's current link and map, then asks ProductPaginator for the
 * paginator's current from/to window. Results go to CategoryProductsHandler and failures to
 * CategoryErrorHandler, and CategoryProductsCoroutine wraps this suspend function as a
 * CoroutineScope block for launching.
 */
package com.syverio.appcompania.viewmodels.myshopping

import com.syverio.appcompania.viewmodels.common.CartViewModel
import unnamed.ProductPaginator

suspend fun categoryProductsCoroutine(
    viewModel: MyShoppingPLPViewModel,
    isNewSearch: Boolean,
    cartViewModel: CartViewModel
    ) {
    // This coverage flag is both the request's delivery availability and the handler's
    // resultsFound, so the posted Pair's Boolean reflects coverage, not the product count.
    val deliveryAvailable = viewModel.hasCoverageUseCase.execute(viewModel.application)
    viewModel.searchProducts(isNewSearch, "", viewModel.link, viewModel.map)

    if (viewModel.setTokens()) {
        val profile = viewModel.getProfileDataJsonUseCase.execute()
        ProductPaginator.fetch(
            paginator = viewModel.searchCategoryProducts,
            accessToken = viewModel.iAccessToken,
            token = viewModel.accessToken,
            regionId = viewModel.regionId,
            query = "",
            from = viewModel.searchCategoryProducts.getFrom(),
            to = viewModel.searchCategoryProducts.getTo(),
            sortOrder = viewModel.sortOrder,
            link = viewModel.link,
            map = viewModel.map,
            deliveryAvailability = deliveryAvailable,
            customersCache = profile,
            onSuccess = CategoryProductsHandler(viewModel, cartViewModel, deliveryAvailable),
            onError = CategoryErrorHandler(viewModel)
        )
    } else {
        // When setTokens returns false, the coroutine throws rather than posting to
        // categoryResultsLiveData, so the failure surfaces in the launching scope.
        throw IllegalStateException("Error in regionID")
    }
}

/** The coroutine block MyShoppingPLPViewModel.getCategoryProducts launches. */
fun CategoryProductsCoroutine(
    viewModel: MyShoppingPLPViewModel,
    isNewSearch: Boolean,
    cartViewModel: CartViewModel,
    continuation: Any?
): suspend kotlinx.coroutines.CoroutineScope.() -> Unit = { categoryProductsCoroutine(viewModel, isNewSearch, cartViewModel) }
