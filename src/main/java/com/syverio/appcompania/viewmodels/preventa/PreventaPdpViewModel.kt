/*
 * Holds the presale product-detail state. At construction it reads the product saved as JSON under
 * "ProductPreventa" and publishes it through presaleProduct. addToLocalOrder then adds one unit of
 * that product, with its seller, to the local order form and reports through added.
 */
package com.syverio.appcompania.viewmodels.preventa

import android.app.Application
import com.google.gson.Gson
import unnamed.AddItemsToLocalOrderUseCase
import unnamed.BaseViewModel2
import unnamed.GetOrderFormIdUseCase
import unnamed.OrderItem
import unnamed.Product
import unnamed.ProductTypeToken
import unnamed.SharedPreferenceUtils
import androidx.lifecycle.MutableLiveData
import java.util.ArrayList

class PreventaPdpViewModel(
    application: Application,
    val addItemsUseCase: AddItemsToLocalOrderUseCase,
    var orderFormIdUseCase: GetOrderFormIdUseCase
) : BaseViewModel2(application) {

    var application: Application
    var presaleProduct: MutableLiveData<Product> = MutableLiveData()
    var added: MutableLiveData<Boolean> = MutableLiveData()
    var ready = false

    init {
        val prefresult = SharedPreferenceUtils.getPreferences(application)
        // Requires "ProductPreventa" to hold a product's JSON when the view model is built.
        val product: Product = Gson().fromJson(
            prefresult.getString(
                "ProductPreventa",
                ""
            ), ProductTypeToken().type)
        presaleProduct.setValue(product)
        this.application = application
    }

    /**
     * Does nothing while presaleProduct is null; temp is only echoed into added after the item is
     * handed to the repository. The product's seller must be non-null, or !! throws.
     */
    fun addToLocalOrder(temp: Boolean) {
        presaleProduct.getValue()?.let {
            var items: ArrayList<OrderItem> = arrayListOf()
            items.add(
                OrderItem(
                    it.id,
                    1,
                    it.seller!!
                )
            )
            // Calls the use case's repository directly rather than running the use case itself.
            addItemsUseCase.orderFormRepository.addItemsToLocalOrderForm(application, items)
            added.setValue(temp)
        }
    }

}
