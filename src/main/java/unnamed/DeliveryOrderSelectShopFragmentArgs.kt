package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

/** The store-choice screen's arguments (Safe Args, written by hand): whether coverage is checked there. */
data class DeliveryOrderSelectShopFragmentArgs(val coverageEnabled: Boolean = false) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DeliveryOrderSelectShopFragmentArgs {
            bundle.classLoader = DeliveryOrderSelectShopFragmentArgs::class.java.classLoader
            return DeliveryOrderSelectShopFragmentArgs(bundle.getBoolean("coverageEnabled", false))
        }
    }
}
