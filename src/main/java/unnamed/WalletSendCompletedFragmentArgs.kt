package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

/** Arguments of the money-sent receipt: the number sent to, its holder's name and the amount. */
data class WalletSendCompletedFragmentArgs(val number: String, val name: String, val amount: String) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putString("number", number)
        putString("name", name)
        putString("amount", amount)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WalletSendCompletedFragmentArgs {
            // The send summary passes the receipt as phoneNumber, amount and message (the receiver's name).
            val number = bundle.getString("number") ?: bundle.getString("phoneNumber")
            require(number != null) { "number is missing" }
            return WalletSendCompletedFragmentArgs(number, bundle.getString("name") ?: bundle.getString("message") ?: "", bundle.getString("amount") ?: "")
        }
    }
}
