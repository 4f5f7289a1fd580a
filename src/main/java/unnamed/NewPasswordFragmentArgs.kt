package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

/** Arguments of the new-password screen: the login session it comes from, and whether a signed-in user changes the password. */
data class NewPasswordFragmentArgs(
    val vssCookie: String = "",
    val isEdit: Boolean = false
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putString("vssCookie", vssCookie)
        putBoolean("isEdit", isEdit)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NewPasswordFragmentArgs =
            NewPasswordFragmentArgs(bundle.getString("vssCookie") ?: "", bundle.getBoolean("isEdit", false))
    }
}
