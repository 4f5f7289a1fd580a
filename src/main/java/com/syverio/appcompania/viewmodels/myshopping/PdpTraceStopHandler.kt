/*
 * Ends a product-detail load by handing the trace to NavigationHelper.stopTraceSafely and clearing
 * the model's progress and loading flags. The sellers list it receives is never read.
 */
package com.syverio.appcompania.viewmodels.myshopping

import com.google.firebase.perf.metrics.Trace
import kotlin.Unit
import kotlin.jvm.functions.Function1
import unnamed.NavigationHelper

class PdpTraceStopHandler(
        private val trace: Trace,
        private val model: MyShoppingPDPViewModel
    ) : Function1<List<String>, Unit> {

        override fun invoke(sellers: List<String>) {
            NavigationHelper.stopTraceSafely(trace)
            model.showProgress.postValue(false)
            model.loadingLiveData.value = false
        }
    }
