package unnamed

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** Where the product list goes: the fashion home, a product's page, the search screen. */
class MyShoppingPLPFragmentDirections private constructor() {

    /** A product's page: its item id and the list's card as JSON (sendPlp). */
    class ActionMyShoppingPLPFragment2ToProductDetail(itemId: String, sendPlp: String?) : NavDirections {
        val argumentValues = HashMap<String, Any?>().apply {
            put("itemId", itemId)
            put("sendPlp", sendPlp)
        }
        override val actionId: Int = R.id.action_myShoppingPLPFragment2_to_myShoppingPDPFragment
        override val arguments: Bundle get() = bundleOfValues(argumentValues)
    }

    /** The search screen with a term. */
    class ActionMyShoppingPLPFragment2ToSearchFragment2(keyword: String) : NavDirections {
        val argumentValues = HashMap<String, Any?>().apply { put("keyword", keyword) }
        override val actionId: Int = R.id.action_myShoppingPLPFragment2_to_searchFragment
        override val arguments: Bundle get() = bundleOfValues(argumentValues)
    }

    companion object {
        fun actionMyShoppingPLPFragment2ToFashionHomeFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_myShoppingPLPFragment2_to_fashionHomeFragment)

        private fun bundleOfValues(values: Map<String, Any?>) = Bundle().apply {
            for ((key, value) in values) {
                when (value) {
                    is Boolean -> putBoolean(key, value)
                    else -> putString(key, value?.toString())
                }
            }
        }
    }
}
