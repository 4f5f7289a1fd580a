package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

/** Arguments of the alternative login's new-password screen: the login session, if any, and the email the code went to. */
data class AlternativeLoginNewPasswordFragmentArgs(
    val vssCookie: String = "",
    val email: String = ""
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putString("vssCookie", vssCookie)
        putString("email", email)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AlternativeLoginNewPasswordFragmentArgs =
            AlternativeLoginNewPasswordFragmentArgs(bundle.getString("vssCookie") ?: "", bundle.getString("email") ?: "")
    }
}
