/*
 * Handles a loaded order detail: clears detailLoading, saves the detail as JSON under
 * "orderDetail" in the private "data" preferences, and only then sets detailReady, so observers
 * reacting to that flag find the stored detail.
 */
package com.syverio.appcompania.viewmodels.orders

import android.content.Context
import com.google.gson.Gson
import unnamed.OrderDetail

class OrderDetailSuccessCallback(private val model: OrderListViewModel) : Function1<OrderDetail, Unit> {

    override fun invoke(orderDetail: OrderDetail) {
        model.detailLoading.setValue(false)
        val context: Context = model.application
        val sOrderDetail: String = Gson().toJson(orderDetail)
        val sharedPref = context.getSharedPreferences("data", Context.MODE_PRIVATE)
        sharedPref.edit().putString("orderDetail", sOrderDetail).apply()
        model.detailReady.setValue(true)
    }
}
