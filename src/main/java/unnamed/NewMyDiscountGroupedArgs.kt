/*
 * Carries the coupon group, section and removeVisibility flag to Mi descuento's grouped sheet,
 * reading them back from a navigation Bundle.
 */
package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs
import com.syverio.appcompania.models.newmydiscount.DiscountModel

/** Arguments of Mi descuento's grouped sheet (what Safe Args would generate): the group shown. */
data class NewMyDiscountGroupedArgs(
    val discountModel: DiscountModel,
    val section: String? = null,
    val removeVisibility: Boolean = false
) : NavArgs {
    companion object {
        /**
         * discountModel has no default: a Bundle without it makes the cast of null to the non-null
         * DiscountModel throw, while section falls back to null and removeVisibility to false.
         */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle) = NewMyDiscountGroupedArgs(
            discountModel = bundle.getSerializable("discountModel") as DiscountModel,
            section = bundle.getString("section"),
            removeVisibility = bundle.getBoolean("removeVisibility", false)
        )
    }
}
