/*
 * Handles a successful collection page like the category handler, but first passes the raw
 * products to collectProductNames. Each product becomes a PlpItem appended to items, with its
 * index recorded in addedPositions. Then the paginator gets the page size and total, the saved
 * order form is restored, and ("ResultsFound", resultsFound) goes to collectionResultsLiveData.
 */
package com.syverio.appcompania.viewmodels.myshopping

import com.syverio.appcompania.models.myshopping.plp.PartnerOffer
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import com.syverio.appcompania.viewmodels.common.CartViewModel
import unnamed.CategoryProducts

class CollectionSearchHandler(
    private val cartViewModel: CartViewModel,
    private val viewModel: MyShoppingPLPViewModel,
    private val resultsFound: Boolean
) :
    Function1<unnamed.CategoryProducts, Unit> {
    override fun invoke(searchData: CategoryProducts) {
        val products = searchData.products
        val formCache = cartViewModel.getOrderForm()
        viewModel.collectProductNames(searchData.products)
        // Cleared for each page, so addedPositions lists only this call's rows, while items keeps
        // growing across pages.
        viewModel.addedPositions.clear()
        for (i in products.indices) {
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

            viewModel.addedPositions.add(viewModel.items.indexOf(newItem))
        }
        val paginator = viewModel.searchCategoryProducts
        // A missing totalCount is passed as 0.
        paginator.setResults(products.size, searchData.totalCount ?: 0)
        cartViewModel.onOrderFormLoaded(formCache)
        viewModel.collectionResultsLiveData.setValue(Pair("ResultsFound", resultsFound))
    }
}
