package unnamed

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** The fashion product page → the cart (the order form; isBuyNow when "Comprar ahora" led there). */
data class ActionFashionPdpToMyShopping(val orderFormId: String, val isBuyNow: Boolean) : NavDirections {
    override val actionId: Int = R.id.action_fashionPdp_to_myShoppingCart
    override val arguments: Bundle
        get() = bundleOf("orderFormId" to orderFormId, "isBuyNow" to isBuyNow)
}
