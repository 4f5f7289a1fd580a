package com.syverio.appcompania.viewmodels.myshopping

import com.syverio.appcompania.viewmodels.common.CartViewModel
import unnamed.ProductPaginator

suspend fun categoryProductsCoroutine(
    viewModel: MyShoppingPLPViewModel,
    isNewSearch: Boolean,
    cartViewModel: CartViewModel
    ) {
    // One coverage result feeds both the request's deliveryAvailability and the handler's
    // resultsFound.
    val deliveryAvailable = viewModel.hasCoverageUseCase.execute(viewModel.application)
    viewModel.searchProducts(isNewSearch, "", viewModel.getLink(), viewModel.getMap())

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
            onSuccess = CategoryProductsHandler(viewModel, cartViewModel, deliveryAvailable),
            onError = CategoryErrorHandler(viewModel)
        )
    } else {
        // When setTokens fails nothing is fetched and no handler posts, so the caller must catch
        // this.
        throw IllegalStateException("Error in regionID")
    }
}
