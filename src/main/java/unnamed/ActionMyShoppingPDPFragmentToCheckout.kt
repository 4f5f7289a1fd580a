package unnamed

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** From the product page to the checkout (the cart's web checkout) with the order form id. */
class ActionMyShoppingPDPFragmentToCheckout(val orderFormId: String, val isBuyNow: Boolean) : NavDirections {
    private var hasCoverage = false
    private var fromFood = false

    fun setHasCoverage(hasCoverage: Boolean) = apply { this.hasCoverage = hasCoverage }

    fun setFromFood(fromFood: Boolean) = apply { this.fromFood = fromFood }

    override val actionId: Int = R.id.action_myShoppingPDPFragment_to_checkout
    override val arguments: Bundle
        get() = bundleOf(
            "orderFormId" to orderFormId, "isBuyNow" to isBuyNow, "hasCoverage" to hasCoverage,
            "fromFood" to fromFood
        )
}
