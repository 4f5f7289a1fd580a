/*
 * Holds the four options of Mi descuento's filter sheet and rebuilds them from a navigation Bundle
 * by the same key names.
 */
package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

/** Arguments of Mi descuento's filter sheet (what Safe Args would generate). */
data class NewMyDiscountFilterArgs(
    val hideSections: Boolean = false,
    val fixPaymentHeight: Boolean = false,
    val isNewFilter: Boolean = false,
    val section: String? = null
) : NavArgs {
    /**
     * A missing boolean key reads as false and a missing section as null, so an empty Bundle gives
     * the defaults of the constructor.
     */
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = NewMyDiscountFilterArgs(
            hideSections = bundle.getBoolean("hideSections", false),
            fixPaymentHeight = bundle.getBoolean("fixPaymentHeight", false),
            isNewFilter = bundle.getBoolean("isNewFilter", false),
            section = bundle.getString("section")
        )
    }
}
