package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs
import com.google.gson.Gson

/** Arguments of the create-password screen: the login session whose code was checked, and the user. */
data class CreatePasswordFragmentArgs(
    val vssCookie: String,
    val user: UserProfile
) : NavArgs {

    /** The user travels as JSON. */
    fun toBundle(): Bundle = Bundle().apply {
        putString("vssCookie", vssCookie)
        putString("user", Gson().toJson(user))
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CreatePasswordFragmentArgs = CreatePasswordFragmentArgs(
            bundle.getString("vssCookie") ?: throw IllegalArgumentException("Argument \"vssCookie\" is missing"),
            Gson().fromJson(bundle.getString("user") ?: throw IllegalArgumentException("Argument \"user\" is missing"), UserProfile::class.java)
        )
    }
}
