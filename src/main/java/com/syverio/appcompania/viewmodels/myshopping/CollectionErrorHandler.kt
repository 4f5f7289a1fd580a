/*
 * Reports a failed collection fetch by posting ("ErrorFound", false) to collectionResultsLiveData.
 */
package com.syverio.appcompania.viewmodels.myshopping

class CollectionErrorHandler(private val viewModel: MyShoppingPLPViewModel) :
    Function1<List<Any>, Unit> {
    override fun invoke(it: List<Any>) {
        viewModel.collectionResultsLiveData.setValue(Pair("ErrorFound", false))
    }
}
