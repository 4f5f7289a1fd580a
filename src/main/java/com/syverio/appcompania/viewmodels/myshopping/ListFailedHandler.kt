/*
 * Posts false to loadingLiveData when the category list fails, ignoring the error list.
 */
package com.syverio.appcompania.viewmodels.myshopping

class ListFailedHandler(private val viewModel: MyShoppingPLPViewModel) :
    Function1<List<Any>, Unit> {
    override fun invoke(it: List<Any>) {
        viewModel.loadingLiveData.setValue(false)
    }
}
