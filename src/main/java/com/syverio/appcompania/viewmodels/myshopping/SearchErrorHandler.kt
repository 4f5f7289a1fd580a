/*
 * Posts ("ErrorFound", false) to searchResultsLiveData when a product search fails.
 */
package com.syverio.appcompania.viewmodels.myshopping

class SearchErrorHandler(private val viewModel: MyShoppingPLPViewModel) :
    Function1<List<Any>, Unit> {
    override fun invoke(it: List<Any>) {
        viewModel.searchResultsLiveData.setValue(Pair("ErrorFound", false))
    }
}
