package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

/** Arguments of the alternative login's account form: flowType (0 create, 1 update) and a first name to prefill. */
data class CreateAccountArgs(
    val flowType: Int = 0,
    val firstName: String? = null
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putInt("flowType", flowType)
        putString("firstName", firstName)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CreateAccountArgs {
            bundle.classLoader = CreateAccountArgs::class.java.classLoader
            return CreateAccountArgs(bundle.getInt("flowType", 0), bundle.getString("firstName"))
        }
    }
}
