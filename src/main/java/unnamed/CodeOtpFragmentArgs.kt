package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

/** Arguments of the code screen: the login session the code was sent in and who it went to. */
data class CodeOtpFragmentArgs(
    val vssCookie: String,
    val userIdentifier: String
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putString("vssCookie", vssCookie)
        putString("userIdentifier", userIdentifier)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CodeOtpFragmentArgs = CodeOtpFragmentArgs(
            bundle.getString("vssCookie") ?: throw IllegalArgumentException("Argument \"vssCookie\" is missing"),
            bundle.getString("userIdentifier") ?: throw IllegalArgumentException("Argument \"userIdentifier\" is missing")
        )
    }
}
