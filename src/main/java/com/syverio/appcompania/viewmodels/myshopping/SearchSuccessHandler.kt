/*
 * Handles a successful text search page: it records product names through collectProductNames,
 * appends a PlpItem for each product to items and stores each new index in addedPositions. It then
 * reports the page size and total to the shared paginator, restores the order form read at the
 * start, and posts ("ResultsFound", resultsFound) to searchResultsLiveData.
 */
package com.syverio.appcompania.viewmodels.myshopping

import com.syverio.appcompania.models.myshopping.plp.PartnerOffer
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import com.syverio.appcompania.viewmodels.common.CartViewModel
import unnamed.CategoryProducts

class SearchSuccessHandler(
    private val cartViewModel: CartViewModel,
    private val viewModel: MyShoppingPLPViewModel,
    private val resultsFound: Boolean
) :
    Function1<unnamed.CategoryProducts, Unit> {
    override fun invoke(searchData: CategoryProducts) {
        val products = searchData.products
        val formSearchCache = cartViewModel.getOrderForm()

        viewModel.collectProductNames(searchData.products)
        viewModel.addedPositions.clear()

        for (i in products.indices) {
            // The shared partnerOffer field is overwritten per product and set to null when no
            // partner exists.
            viewModel.partnerOffer = if (products[i].partner != null) PartnerOffer(
                products[i].partner?.id,
                products[i].partner?.name,
                products[i].partner?.type
            ) else null
            val newItem = PlpItem.fromProductAndCartViewModel(
                product = products[i],
                cartViewModel = cartViewModel,
                offer = viewModel.partnerOffer
            )

            viewModel.items.add(
                newItem
            )
            // indexOf returns the first equal element, so if PlpItem equality matches an earlier
            // item, that earlier index is recorded.
            viewModel.addedPositions.add(viewModel.items.indexOf(newItem))
        }

        val paginator = viewModel.searchCategoryProducts
        paginator.setResults(products.size, searchData.totalCount ?: 0)

        cartViewModel.onOrderFormLoaded(formSearchCache)

        viewModel.searchResultsLiveData.setValue(Pair("ResultsFound", resultsFound))
    }
}
