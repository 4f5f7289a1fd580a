package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

/** Arguments of the coupon detail: none is read (the coupon is the view model's selected one). */
class DiscountDetailArgs : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DiscountDetailArgs = DiscountDetailArgs()
    }
}
