/*
 * Handles a failed order-detail request by clearing the view model's detailLoading flag; the error
 * list is not used.
 */
package com.syverio.appcompania.viewmodels.orders

import unnamed.ServiceError

class OrderDetailFailureCallback(private val model: OrderListViewModel) : Function1<List<ServiceError>, Unit> {

    override fun invoke(p1: List<ServiceError>) {
        model.detailLoading.setValue(false)
    }

}
