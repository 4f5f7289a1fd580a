package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs
import com.google.gson.Gson

/**
 * Arguments of the create-password screens: the login session whose code was checked, and the user
 * the password is for. The login's screen passes it as user, the alternative login's as
 * registerData; each defaults to the other.
 */
data class CreatePasswordFragmentArgs(
    val vssCookie: String,
    val user: UserProfile = UserProfile(),
    val registerData: UserProfile = user
) : NavArgs {

    /** The users travel as JSON. */
    fun toBundle(): Bundle = Bundle().apply {
        putString("vssCookie", vssCookie)
        putString("user", Gson().toJson(user))
        putString("registerData", Gson().toJson(registerData))
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CreatePasswordFragmentArgs {
            val vssCookie = bundle.getString("vssCookie") ?: throw IllegalArgumentException("Argument \"vssCookie\" is missing")
            val user = bundle.getString("user")?.let { Gson().fromJson(it, UserProfile::class.java) }
            val registerData = bundle.getString("registerData")?.let { Gson().fromJson(it, UserProfile::class.java) }
            if (user == null && registerData == null) throw IllegalArgumentException("Argument \"user\" is missing")
            return CreatePasswordFragmentArgs(vssCookie, user ?: registerData!!, registerData ?: user!!)
        }
    }
}
