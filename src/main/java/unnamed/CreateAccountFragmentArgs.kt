package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

/** Arguments of the account form: flowType (0 create, 1 update) and a name to prefill. */
data class CreateAccountFragmentArgs(
    val flowType: Int = 0,
    val prefilledName: String? = null
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CreateAccountFragmentArgs {
            bundle.classLoader = CreateAccountFragmentArgs::class.java.classLoader
            return CreateAccountFragmentArgs(
                flowType = bundle.getInt("flowType", 0),
                prefilledName = bundle.getString("prefilledName")
            )
        }
    }
}
