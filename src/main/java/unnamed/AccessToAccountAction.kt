package unnamed

import android.os.Bundle
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** From the access screen to the account form; its arguments are the entries of argumentMap. */
class AccessToAccountAction : NavDirections {
    val argumentMap: HashMap<String, Any?> = HashMap()

    override val actionId: Int = R.id.action_accessFragment_to_createAccountFragment

    override val arguments: Bundle
        get() = Bundle().apply {
            for ((key, value) in argumentMap) {
                when (value) {
                    is Int -> putInt(key, value)
                    is Boolean -> putBoolean(key, value)
                    else -> putString(key, value?.toString())
                }
            }
        }
}
