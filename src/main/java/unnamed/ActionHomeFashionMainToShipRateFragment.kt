package unnamed

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** The fashion header's address: the shipping-rate screen; skipDialog is set before navigating. */
class ActionHomeFashionMainToShipRateFragment : NavDirections {
    var skipDialog: Boolean = false
    override val actionId: Int = R.id.action_homeFashionMain_to_shipRateFragment
    override val arguments: Bundle get() = bundleOf("skipDialog" to skipDialog)
}
