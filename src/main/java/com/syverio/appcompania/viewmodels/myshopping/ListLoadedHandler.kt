/*
 * Rebuilds the category list, then posts true to loadingLiveData.
 */
package com.syverio.appcompania.viewmodels.myshopping

import com.syverio.appcompania.models.myshopping.PlpCategoriesItem

class ListLoadedHandler(private val viewModel: MyShoppingPLPViewModel) :
    Function1<List<Any>, Unit> {
    override fun invoke(list: List<Any>) {
        viewModel.categories.clear()
        viewModel.addTodasCategory()
        // filterIsInstance drops any element that is not a PlpCategoriesItem, and the rest follow
        // whatever addTodasCategory added first.
        viewModel.categories.addAll(list.filterIsInstance<PlpCategoriesItem>())
        viewModel.loadingLiveData.setValue(true)
    }
}
