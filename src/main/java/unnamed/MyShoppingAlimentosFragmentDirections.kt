/*
 * Builds the food home's NavDirections: each action class passes its destination id and key/value
 * pairs to Action, which copies them into its arguments Bundle. Only the product-list action has a
 * companion factory; the other actions are constructed directly.
 */
package unnamed

import android.os.Bundle
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/**
 * The food home's navigation actions (Safe Args, written by hand): product list, out-of-service
 * notice, product page, search and cart. Each keeps its arguments in one Bundle, to which the
 * caller adds extras by key (`arguments["fromFood"] = true`).
 */
class MyShoppingAlimentosFragmentDirections private constructor() {

    open class Action(override val actionId: Int, vararg values: Pair<String, Any?>) : NavDirections {
        /**
         * The Bundle is built once per instance, so later additions such as markFromFood stay in
         * what arguments returns.
         */
        override val arguments: Bundle = Bundle().apply { values.forEach { (key, value) -> set(key, value) } }
    }

    /**
     * containsLicor is always false from this screen, and the caller's category goes under the key
     * "category".
     */
    class ActionToPlp(
        department: String?, category: String?, subCategory: String?, fromHome: Boolean, idCollection: String?,
        nameToShow: String, fromBanner: Boolean, value: String?, frequentProducts: Boolean
    ) : Action(
        R.id.action_myShoppingAlimentosFragment_to_myShoppingPLPFragment2,
        "department" to department, "category" to category, "subCategory" to subCategory, "fromHome" to fromHome,
        "containsLicor" to false, "idCollection" to idCollection, "nameToShow" to nameToShow,
        "fromBanner" to fromBanner, "value" to value, "frequentProducts" to frequentProducts
    ) {
        /**
         * Adds "fromFood" = true to the same Bundle, so it has to be called before the directions
         * are given to navigation.
         */
        fun markFromFood() = arguments.set("fromFood", true)
    }

    class ActionToOutOfService(outOfServiceDescription: String?) :
        Action(R.id.action_myShoppingAlimentosFragment_to_outOfServiceFragment, "outOfServiceDescription" to outOfServiceDescription)

    class ActionToProductDetail(itemId: String, showBuyBar: Boolean) :
        Action(R.id.action_myShoppingAlimentosFragment_to_myShoppingPDPFragment, "itemId" to itemId, "showBuyBar" to showBuyBar)

    /**
     * Search always opens with an empty keyword.
     */
    class ActionToSearch : Action(R.id.action_myShoppingAlimentosFragment_to_searchFragment, "keyword" to "")

    /**
     * The cart gets only the order form id.
     */
    class ActionToCart(orderFormId: String) :
        Action(R.id.action_myShoppingAlimentosFragment_to_myShoppingCartFragment, "orderFormId" to orderFormId)

    companion object {
        fun actionToPlp(
            department: String?, category: String?, subCategory: String?, fromHome: Boolean, idCollection: String?,
            nameToShow: String, fromBanner: Boolean, value: String?, frequentProducts: Boolean
        ) = ActionToPlp(department, category, subCategory, fromHome, idCollection, nameToShow, fromBanner, value, frequentProducts)
    }
}
