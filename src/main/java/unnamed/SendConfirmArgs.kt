package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

/** The send-money summary's arguments: the amount and the receiving phone number. */
data class SendConfirmArgs(val amount: String, val number: String) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putString("amount", amount)
        putString("number", number)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SendConfirmArgs =
            SendConfirmArgs(bundle.getString("amount").orEmpty(), bundle.getString("number").orEmpty())
    }
}
