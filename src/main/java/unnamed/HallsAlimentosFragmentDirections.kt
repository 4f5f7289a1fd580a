/*
 * Builds the navigation actions that leave the food halls screen, each a NavDirections holding an
 * action id and an arguments bundle. Callers get an action from the companion's factories and may
 * set its mutable flags (fromFood, brand, hasCoverage) before passing it to the nav controller.
 * The bundle is rebuilt each time arguments is read, so flags set after construction but before
 * navigating are included.
 */
package unnamed

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** The food halls' navigation actions (Safe Args, written by hand): product list, product page, cart, search. */
class HallsAlimentosFragmentDirections private constructor() {

    class ActionHallsAlimentosFragmentToPlp(
        val department: String?, val category: String?, val subCategory: String?, val containsLicor: Boolean,
        val idCollection: String?, val nameToShow: String, val value: String?
    ) : NavDirections {
        /**
         * brand is optional and not a factory parameter, so it must be set after building and
         * before navigating.
         */
        var brand: String? = null
        var fromFood = false
        fun markFromFood() { fromFood = true }
        override val actionId: Int = R.id.action_hallsAlimentosFragment_to_myShoppingPLPFragment2
        /**
         * Several keys differ from the property names: category goes out as departmentCategory,
         * containsLicor as isLicor and nameToShow as categoryNameToShow. Null values are put into
         * the bundle as they are.
         */
        override val arguments: Bundle
            get() = bundleOf(
                "department" to department, "departmentCategory" to category, "subCategory" to subCategory,
                "isLicor" to containsLicor, "idCollection" to idCollection, "categoryNameToShow" to nameToShow,
                "value" to value, "brand" to brand, "fromFood" to fromFood
            )
    }

    class ActionHallsAlimentosFragmentToPdp(val itemId: String) : NavDirections {
        var fromFood = false
        override val actionId: Int = R.id.action_hallsAlimentosFragment_to_myShoppingPDPFragment
        override val arguments: Bundle get() = bundleOf("itemId" to itemId, "fromFood" to fromFood)
    }

    class ActionHallsAlimentosFragmentToOrderForm(val orderFormId: String) : NavDirections {
        var hasCoverage = false
        var fromFood = false
        override val actionId: Int = R.id.action_hallsAlimentosFragment_to_myShoppingCartFragment
        /**
         * hasCoverage and fromFood stay false unless the caller sets them before navigating.
         */
        override val arguments: Bundle
            get() = bundleOf("orderFormId" to orderFormId, "hasCoverage" to hasCoverage, "fromFood" to fromFood)
    }

    class ActionHallsAlimentosFragmentToSearchFragmet(val keyword: String) : NavDirections {
        var fromFood = false
        override val actionId: Int = R.id.action_hallsAlimentosFragment_to_searchFragment
        override val arguments: Bundle get() = bundleOf("keyword" to keyword, "fromFood" to fromFood)
    }

    /**
     * The factories mirror the constructors, and none of them takes the optional flags.
     */
    companion object {
        fun actionHallsAlimentosFragmentToPlp(
            department: String?, category: String?, subCategory: String?, containsLicor: Boolean,
            idCollection: String?, nameToShow: String, value: String?
        ) = ActionHallsAlimentosFragmentToPlp(department, category, subCategory, containsLicor, idCollection, nameToShow, value)

        fun actionHallsAlimentosFragmentToPdp(itemId: String) = ActionHallsAlimentosFragmentToPdp(itemId)

        fun actionHallsAlimentosFragmentToOrderForm(orderFormId: String) = ActionHallsAlimentosFragmentToOrderForm(orderFormId)

        fun actionHallsAlimentosFragmentToSearchFragmet(keyword: String) = ActionHallsAlimentosFragmentToSearchFragmet(keyword)
    }
}
