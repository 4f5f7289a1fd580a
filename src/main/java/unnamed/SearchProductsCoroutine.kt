package unnamed

import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPLPViewModel
import com.syverio.appcompania.viewmodels.myshopping.SearchErrorHandler
import com.syverio.appcompania.viewmodels.myshopping.SearchSuccessHandler
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine block of MyShoppingPLPViewModel.getSearchProducts: the search term (the view
 * model's when none is given) with the link and map of the chosen filters, one page at a time.
 */
fun SearchProductsCoroutine(
    viewModel: MyShoppingPLPViewModel,
    link: String,
    map: String,
    loadFilters: Boolean,
    keyWord: String,
    cartViewModel: CartViewModel,
    continuation: Any?
): suspend CoroutineScope.() -> Unit = {
    val hasCoverage = viewModel.hasCoverageUseCase.execute(viewModel.application)
    val term = keyWord.ifEmpty { viewModel.searchKeyword ?: "" }
    viewModel.link = link.ifEmpty { viewModel.linkSearchProduct }
    viewModel.map = map.ifEmpty { viewModel.mapSearchProduct }
    viewModel.searchProducts(loadFilters, term, viewModel.link, viewModel.map)
    check(viewModel.setTokens()) { "Error in regionID" }
    val paginator = viewModel.searchCategoryProducts
    paginator.search(
        viewModel.iAccessToken, viewModel.accessToken, viewModel.regionId, term,
        paginator.getFrom(), paginator.getTo(), viewModel.sortOrder, viewModel.link, viewModel.map,
        hasCoverage, viewModel.getProfileDataJsonUseCase.execute(),
        SearchSuccessHandler(cartViewModel, viewModel, hasCoverage), SearchErrorHandler(viewModel)
    )
}
