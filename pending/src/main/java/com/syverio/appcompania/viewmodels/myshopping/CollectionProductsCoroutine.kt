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
    viewModel.setLink(linkParam.ifEmpty { viewModel.getOriginalLink() })

    // Usamos mapParam como prioridad, con fallback a originalMap si está vacío
    viewModel.setMap(mapParam.ifEmpty { viewModel.getOriginalMap() })

    // searchProducts gets the originals, while the fetch below uses link and map, which may come
    // from the params.
    viewModel.searchProducts(
        isNewSearch,
        "",
        viewModel.getOriginalLink(),
        viewModel.getOriginalMap()
    )

    if (viewModel.setTokens()) {
        val profile = viewModel.getProfileDataJsonUseCase.execute()
        ProductPaginator.fetch(
            paginator = viewModel.searchCategoryProducts,
            accessToken = viewModel.getIAccessToken(),
            token = viewModel.getAccessToken(),
            regionId = viewModel.getRegionId(),
            query = "",
            from = viewModel.searchCategoryProducts.getFrom(),
            to = viewModel.searchCategoryProducts.getTo(),
            sortOrder = viewModel.sortOrder,
            link = viewModel.getLink(),
            map = viewModel.getMap(),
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
