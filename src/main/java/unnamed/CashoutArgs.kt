/*
 * Carries the cash-out type between navigation destinations in a Bundle under the "type" key; a
 * bundle that lacks it, or holds another type there, yields CASHOUT.
 */
package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs
import com.syverio.appcompania.models.wallet.CashoutType

/** The cash-out screen's argument: cash withdrawal or online payment code. */
data class CashoutArgs(val type: CashoutType) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply { putSerializable("type", type) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CashoutArgs =
            CashoutArgs(@Suppress("DEPRECATION") (bundle.getSerializable("type") as? CashoutType) ?: CashoutType.CASHOUT)
    }
}
