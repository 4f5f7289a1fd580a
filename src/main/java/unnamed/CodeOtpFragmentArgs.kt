package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs
import com.google.gson.Gson

/**
 * Arguments of the code screens: the login session the code was sent in, and who it went to. The
 * login's code screen passes userIdentifier, the alternative login's passes its flow (the
 * cellphone, as JSON); each leaves the other at its default.
 */
data class CodeOtpFragmentArgs(
    val vssCookie: String,
    val userIdentifier: String = "",
    val flow: AlternativeLoginFlow = AlternativeLoginFlow()
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putString("vssCookie", vssCookie)
        putString("userIdentifier", userIdentifier)
        putString("flow", Gson().toJson(flow))
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CodeOtpFragmentArgs = CodeOtpFragmentArgs(
            bundle.getString("vssCookie") ?: throw IllegalArgumentException("Argument \"vssCookie\" is missing"),
            bundle.getString("userIdentifier") ?: "",
            bundle.getString("flow")?.let { Gson().fromJson(it, AlternativeLoginFlow::class.java) } ?: AlternativeLoginFlow()
        )
    }
}
