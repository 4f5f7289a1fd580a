package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

/** The add-address screen's argument: whether it was opened inside the delivery-method menu. */
data class DeliveryOrdersAddAddressFragmentArgs(val fromBottomMenu: Boolean = false) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = DeliveryOrdersAddAddressFragmentArgs(bundle.getBoolean("fromBottomMenu", false))
    }
}
