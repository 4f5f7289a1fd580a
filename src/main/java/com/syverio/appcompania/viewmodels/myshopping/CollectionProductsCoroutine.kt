package com.syverio.appcompania.viewmodels.myshopping

import com.syverio.appcompania.viewmodels.common.CartViewModel
import unnamed.ProductPaginator

suspend fun collectionProductsCoroutine(
    viewModel: MyShoppingPLPViewModel,
    linkParam: String,
    mapParam: String,
    isNewSearch: Boolean,
    cartViewModel: CartViewModel
) {
    // One coverage result feeds both deliveryAvailability and the handler's resultsFound.
    val deliveryAvailable = viewModel.hasCoverageUseCase.execute(viewModel.application)

    // Usamos pendingOriginalLink como prioridad, con fallback a savedOriginalLink, o "" si es null
    viewModel.originalLink = viewModel.pendingOriginalLink ?: viewModel.savedOriginalLink ?: ""

    // Usamos pendingOriginalMap como prioridad, con fallback a productClusterKey
    viewModel.originalMap = viewModel.pendingOriginalMap ?: viewModel.productClusterKey

    // Usamos linkParam como prioridad, con fallback a originalLink si está vacío
    viewModel.link = linkParam.ifEmpty { viewModel.originalLink }

    // Usamos mapParam como prioridad, con fallback a originalMap si está vacío
    viewModel.map = mapParam.ifEmpty { viewModel.originalMap }

    // searchProducts gets the originals, while the fetch below uses link and map, which may come
    // from the params.
    viewModel.searchProducts(
        isNewSearch,
        "",
        viewModel.originalLink,
        viewModel.originalMap
    )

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
            onSuccess = CollectionSearchHandler(cartViewModel, viewModel, deliveryAvailable),
            onError = CollectionErrorHandler(viewModel)
        )
    } else {
        // When setTokens fails nothing is fetched and no handler posts, so the caller must catch
        // this.
        throw IllegalStateException("Error in regionID")
    }
}

/** The coroutine block MyShoppingPLPViewModel.getCollectionProducts launches. */
fun CollectionProductsCoroutine(
    viewModel: MyShoppingPLPViewModel,
    linkParam: String,
    mapParam: String,
    isNewSearch: Boolean,
    cartViewModel: CartViewModel,
    continuation: Any?
): suspend kotlinx.coroutines.CoroutineScope.() -> Unit = {
    collectionProductsCoroutine(viewModel, linkParam, mapParam, isNewSearch, cartViewModel)
}
