/*
 * Turns the product list delivered to the GetLastCravingUseCase callback into PlpItem rows and
 * publishes the outcome through lastCravingState as a UiResult wrapping a CravingState. A loaded
 * list yields Success with the mapped rows or Error, a service failure yields Error, and
 * showEmptyState yields Empty. Every update goes through setValue, which Android LiveData only
 * accepts on the main thread, so the callbacks must arrive there.
 */
package com.syverio.appcompania.viewmodels.myshopping

import com.syverio.appcompania.models.myshopping.plp.PlpItem

import unnamed.BaseViewModel
import unnamed.CravingState
import unnamed.GetLastCravingUseCase
import unnamed.Product
import unnamed.ServiceError
import unnamed.UiResult
import androidx.lifecycle.MutableLiveData
import unnamed.isGreaterThanZero

class MyShoppingLastCravingViewModel(
    val getLastCravingUseCase: GetLastCravingUseCase
) : BaseViewModel(),
    GetLastCravingUseCase.Callback {

    /**
     * Single output of this view model; observers see Success, Error or Empty, each wrapped in a
     * fresh UiResult.
     */
    val lastCravingState =
        MutableLiveData<UiResult<CravingState>>()

    override fun onCravingsLoaded(
        products: List<Product>?
    ) {
        // A null list and an empty list both take the else branch and publish Error, not Empty;
        // only a list whose size isGreaterThanZero accepts is mapped.
        if (products?.size.isGreaterThanZero()) {

            // Arguments are positional, so their order must match the PlpItem constructor;
            // maxQuantity is narrowed to Int, and the fixed null, 0 and true fill slots that have
            // no Product field.
            val plpData = products?.map {
                PlpItem(
                    it.isPrime,
                    it.isAvailable,
                    it.maxQuantity?.toInt(),
                    it.price,
                    it.imageUrl,
                    it.isOutOfStock,
                    it.id,
                    it.brand,
                    it.seller,
                    null,
                    it.name,
                    it.sku,
                    it.category,
                    it.pickupType,
                    0,
                    it.rating,
                    it.deliveryType,
                    it.stockLevel,
                    true,
                    it.brandName,
                    it.flags,
                    it.vendor,
                    it.discount,
                    it.rank,
                    it.shippingInfo
                )
            } ?: emptyList()

            lastCravingState.setValue(
                UiResult(
                    CravingState.Success(plpData)
                )
            )
        } else {
            lastCravingState.setValue(
                UiResult(
                    CravingState.Error
                )
            )
        }
    }

    /**
     * The errors list is not inspected, so every service failure publishes the same Error state as
     * an empty result.
     */
    fun onCravingsError(errors: List<ServiceError>) {
        lastCravingState.setValue(UiResult(CravingState.Error))
    }

    fun showEmptyState() {
        lastCravingState.setValue(UiResult(CravingState.Empty))
    }
}
