/*
 * Requests short product info for the given ids through the model's use-case repository, using the
 * app tokens and session from its session manager. Results go back through success and failure
 * listeners built around the model. The error listener also gets the index. When there are no ids,
 * no tokens, no session or no network, no request is made.
 */
package com.syverio.appcompania.viewmodels.newmydiscount

import kotlinx.coroutines.delay
import unnamed.Environment
import unnamed.NetworkChecker
import unnamed.ProductShortInfoErrorListener
import unnamed.ProductShortInfoRequest
import unnamed.ProductShortInfoSuccessListener
import unnamed.ServiceError

suspend fun loadProductShortInfo(
    index: Int,
    model: NewMyDiscountViewModel,
    ids: List<String>
) {
    // Every call but the first waits five seconds before requesting
    if (index != 0) delay(5000)
    val useCase = model.getProductShortInfoUseCase
    val tokens = useCase.sessionManager.getAppTokens(useCase.context, 1)
    val session = useCase.sessionManager.getSession(useCase.context)
    if (ids.isNotEmpty() && tokens != null && session != null && NetworkChecker.isConnected(useCase.context)) {
        val request = ProductShortInfoRequest(ids)
        useCase.repository.getProductShortInfo(
            Environment.PROD,
            request,
            tokens.iaccessToken,
            tokens.accessToken,
            "exito",
            session.id,
            ProductShortInfoSuccessListener(model),
            ProductShortInfoErrorListener(index, model)
        )
    } else {
        // A failure with one ServiceError holding two nulls is reported, so the model hears back
        // on every call.
        model.onProductShortInfoFailure(listOf(ServiceError(null, null)))
    }
}
