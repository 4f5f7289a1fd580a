/*
 * Sends one coupon's activate-or-deactivate request and reports every outcome through listener
 * calls, never as a return value. execute checks connectivity, then the stored app tokens, and
 * only then calls NewMyDiscountRepository.activateAndDeactivateCoupon. The Callback overload wraps
 * its callback in a Listener and runs the same path.
 */
package unnamed

import android.content.Context
import com.syverio.appcompania.models.newmydiscount.DiscountModel
import repository.mydiscount.NewMyDiscountRepository
import repository.mydiscount.RequestParamsDiscount

/**
 * Activates an inactive coupon or deactivates an active one (activatecoupon / deactivatecoupon).
 * The action code handed back is 1 for an activation and 2 for a deactivation.
 */
class ActivateOrDeactivateCouponUseCase(val context: Context) {
    val repository: NewMyDiscountRepository = NewMyDiscountRepository()
    val sharedPreferenceUtils = SharedPreferenceUtils

    /**
     * Results of execute. A screen overrides one pair: onCouponActivation* (coupon, group parent,
     * isGrouped, behavesAsDirect, action, response) or onActivateCoupon* under the lobby's names,
     * which the first pair forwards to.
     */
    interface Listener {
        /**
         * The default passes every argument by position to onActivateCouponSuccess, so a screen
         * that overrides only the lobby pair still hears results. execute fills isSuccess with
         * isGrouped, isLoading with behavesAsDirect and errorCode with the action code.
         */
        fun onCouponActivationResponse(
            coupon: DiscountModel,
            dhDiscountModel: DiscountModel?,
            isSuccess: Boolean,
            isLoading: Boolean,
            errorCode: Int,
            response: CouponActivationResponse
        ) = onActivateCouponSuccess(coupon, dhDiscountModel, isSuccess, isLoading, errorCode, response)

        /**
         * The default forwards to onActivateCouponError. The value execute passes here as
         * isSuccess is isGrouped.
         */
        fun onCouponActivationError(
            errors: List<ServiceError>,
            coupon: DiscountModel,
            dhDiscountModel: DiscountModel?,
            isSuccess: Boolean
        ) = onActivateCouponError(errors, coupon, dhDiscountModel, isSuccess)

        /**
         * The default body is empty, so a listener that overrides neither pair drops the result
         * silently.
         */
        fun onActivateCouponSuccess(
            coupon: DiscountModel,
            previousCoupon: DiscountModel?,
            activate: Boolean,
            fromDetail: Boolean,
            position: Int,
            response: ActivateCouponResponse
        ) {
        }

        fun onActivateCouponError(
            errors: List<ServiceError>,
            coupon: DiscountModel,
            previousCoupon: DiscountModel?,
            activate: Boolean
        ) {
        }
    }

    /** The same results under the price checker's names. */
    interface Callback {
        fun onSuccessActivateAndDeactivateCoupon(
            coupon: DiscountModel,
            oldPrice: DiscountModel?,
            isBNPL: Boolean,
            quickbuyEnabled: Boolean,
            status: Int,
            response: CouponResponse
        )

        fun onFailureActivateAndDeactivateCoupon(
            errors: List<ServiceError>,
            coupon: DiscountModel,
            oldPrice: DiscountModel?,
            isBNPL: Boolean
        )
    }

    /**
     * Sends the action for [coupon] (inner of [dhDiscountModel] when grouped). Without network the
     * listener gets the "not network" error; without app tokens a ServiceError(null, null).
     */
    fun execute(
        coupon: DiscountModel,
        dhDiscountModel: DiscountModel?,
        isGrouped: Boolean,
        behavesAsDirect: Boolean,
        listener: Listener
    ) {
        // The action is chosen from the coupon's current state: an active coupon (active = true)
        // gets DEACTIVATE, 2, and an inactive one gets ACTIVATE, 1.
        val action = if (coupon.active) DEACTIVATE else ACTIVATE
        // Connectivity is checked before the tokens are read, and the early return means no
        // request goes out. The error's code is NOT_NETWORK and its message is null.
        if (!NetworkChecker.isConnected(context)) {
            listener.onCouponActivationError(listOf(ServiceError(NOT_NETWORK, null)), coupon, dhDiscountModel, isGrouped)
            return
        }
        val tokens = sharedPreferenceUtils.getAppTokens(context, 1)
        if (tokens == null) {
            // Missing tokens are reported with both code and message null, which tells this case
            // apart from the no-network one.
            listener.onCouponActivationError(listOf(ServiceError(null, null)), coupon, dhDiscountModel, isGrouped)
            return
        }
        val params = RequestParamsDiscount(
            Environment.PROD, tokens.iaccessToken, tokens.accessToken, "exito", GetDiscountsUseCase.salesChannel(context)
        )
        // The request names only the inner coupon. dhDiscountModel is never sent and only travels
        // back to the listener.
        val request = ActionCouponRequest(coupon.dhCouponId, coupon.code, coupon.pluNumber)
        repository.activateAndDeactivateCoupon(
            params, request, action,
            { result ->
                if (result.isSuccessful) {
                    listener.onCouponActivationResponse(coupon, dhDiscountModel, isGrouped, behavesAsDirect, action, result)
                } else {
                    // An unsuccessful result with no errors gets a fallback error with code "1",
                    // so the error callback always receives at least one entry.
                    listener.onCouponActivationError(
                        result.errors.ifEmpty { listOf(ServiceError("1", "No se pudo actualizar el cupón")) },
                        coupon, dhDiscountModel, isGrouped
                    )
                }
            },
            { errors -> listener.onCouponActivationError(errors, coupon, dhDiscountModel, isGrouped) }
        )
    }

    /**
     * Runs the Listener overload with isBNPL in the isGrouped slot and quickbuyEnabled in
     * behavesAsDirect. The anonymous Listener overrides only the onCouponActivation pair, so the
     * lobby-named defaults are never reached on this path.
     */
    fun execute(
        coupon: DiscountModel,
        oldPrice: DiscountModel?,
        isBNPL: Boolean,
        quickbuyEnabled: Boolean,
        callback: Callback
    ) = execute(coupon, oldPrice, isBNPL, quickbuyEnabled, object : Listener {
        override fun onCouponActivationResponse(
            coupon: DiscountModel, dhDiscountModel: DiscountModel?, isSuccess: Boolean, isLoading: Boolean,
            errorCode: Int, response: CouponActivationResponse
        ) = callback.onSuccessActivateAndDeactivateCoupon(coupon, dhDiscountModel, isSuccess, isLoading, errorCode, response)

        override fun onCouponActivationError(
            errors: List<ServiceError>, coupon: DiscountModel, dhDiscountModel: DiscountModel?, isSuccess: Boolean
        ) = callback.onFailureActivateAndDeactivateCoupon(errors, coupon, dhDiscountModel, isSuccess)
    })

    companion object {
        const val ACTIVATE = 1
        const val DEACTIVATE = 2
        /** Code of the error reported when there is no connection. */
        const val NOT_NETWORK = "not network"
    }
}
