package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

/** Arguments of Find us: whether it was opened by navigation (from the wallet) rather than as a tab. */
data class FindUsFragmentArgs(val fromNavArgs: Boolean = false) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply { putBoolean("fromNavArgs", fromNavArgs) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FindUsFragmentArgs = FindUsFragmentArgs(bundle.getBoolean("fromNavArgs", false))
    }
}
