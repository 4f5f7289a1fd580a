/*
 * Turns a NewMyDiscountHomeFragment into a one-argument function over DiscountAdpaterAction, so
 * that each action passed in is forwarded to that fragment's invokeCouponAction.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import com.syverio.appcompania.models.newmydiscount.DiscountAdpaterAction
import unnamed.FunctionReferenceBase

class CouponActionRefA(
    receiver: Any?,
) : FunctionReferenceBase(
    /* arity = */ 1,
    /* receiver = */ receiver,
    /* owner = */ NewMyDiscountHomeFragment::class.java,
    /* name = */ "runCouponAction",
    /* descriptor = */ "runCouponAction(Lcom/syverio/appcompania/models/newmydiscount/DiscountAdpaterAction;)V",
    0
), Function1<DiscountAdpaterAction, Unit> {
    override fun invoke(p1: DiscountAdpaterAction) {
        // The base class's receiver is cast to NewMyDiscountHomeFragment, and the cast throws
        // ClassCastException if it is any other type.
        NewMyDiscountHomeFragment.invokeCouponAction(receiver as NewMyDiscountHomeFragment, p1)
    }
}
