/*
 * Gives the categories screen two NavDirections: one with no arguments to the my-discount graph,
 * and one to search that carries the keyword.
 */
package unnamed

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** The categories screen's actions (lobby_navigation.xml, destination myShoppingCategoriesFragment2). */
class MyShoppingCategoriesFragmentDirections private constructor() {

    /**
     * Pairs an action id with a ready-made Bundle for actions that carry arguments;
     * ActionOnlyNavDirections covers the rest with an empty Bundle.
     */
    private class WithArguments(override val actionId: Int, override val arguments: Bundle) : NavDirections

    companion object {
        fun actionMyShoppingCategoriesFragment2ToMyDiscountNavigation(): NavDirections =
            ActionOnlyNavDirections(R.id.action_myShoppingCategoriesFragment2_to_my_discount_navigation)

        fun actionMyShoppingCategoriesFragment2ToSearchQueryFragment2(keyword: String): NavDirections =
            WithArguments(R.id.action_myShoppingCategoriesFragment2_to_searchQueryFragment2, bundleOf("keyword" to keyword))
    }
}
