/*
 * Handles a successful subcategory page: each product becomes a PlpItem appended to items, and
 * this page's indices replace the contents of addedPositions. After the loop it gives the
 * paginator the page size and total, restores the order form read before the loop, and posts
 * ("ResultsFound", resultsFound) to subCategoryResultsLiveData.
 */
package com.syverio.appcompania.viewmodels.myshopping

import android.util.Log
import com.syverio.appcompania.models.myshopping.plp.PartnerOffer
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import com.syverio.appcompania.viewmodels.common.CartViewModel
import unnamed.CategoryProducts

class SubCategorySearchHandler(
    private val viewModel: MyShoppingPLPViewModel,
    private val cartViewModel: CartViewModel,
    private val resultsFound: Boolean
) : Function1<CategoryProducts, Unit> {
    override fun invoke(searchData: CategoryProducts) {
        // Logs link, map and the paginator's from/to under the MapLink tag, before setResults
        // updates the paginator.
        Log.d(
            "MapLink",
            " GetSubCategoryProducts Link :: " + viewModel.link + " Map :: " + viewModel.map + " From :: " + viewModel.searchCategoryProducts.getFrom() + " To :: " + viewModel.searchCategoryProducts.getTo()
        )
        val products = searchData.products
        val formCache = cartViewModel.getOrderForm()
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
            viewModel.items.add(newItem)
            viewModel.addedPositions.add(viewModel.items.indexOf(newItem))
        }
        val paginator = viewModel.searchCategoryProducts
        // A null totalCount becomes 0; for example, 12 products with no total pass as (12, 0).
        paginator.setResults(products.size, searchData.totalCount ?: 0)
        cartViewModel.onOrderFormLoaded(formCache)
        viewModel.subCategoryResultsLiveData.setValue(Pair("ResultsFound", resultsFound))
    }
}
