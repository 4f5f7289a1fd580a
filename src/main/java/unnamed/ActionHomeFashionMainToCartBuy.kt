package unnamed

import android.os.Bundle
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** The fashion header's cart: the cart of the local order form. */
class ActionHomeFashionMainToCartBuy : NavDirections {
    override val actionId: Int = R.id.action_homeFashionMain_to_cartBuy
    override val arguments: Bundle get() = Bundle()
}
