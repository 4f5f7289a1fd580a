/*
 * Gives the shopping pre-home its NavDirections through the companion. Actions without arguments
 * return ActionOnlyNavDirections. The product list, categories, product page and out-of-service
 * actions return WithArguments around a bundleOf of their values.
 */
package unnamed

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import androidx.core.os.bundleOf
import com.syverio.appcompania.R

/** The shopping pre-home's actions (lobby_navigation.xml, destination myShoppingHomeFragment2). */
class MyShoppingHomeFragmentDirections private constructor() {

    /**
     * Private, so callers see only NavDirections with its action id and arguments.
     */
    private class WithArguments(override val actionId: Int, override val arguments: Bundle) : NavDirections

    companion object {
        /**
         * This action and the three after it carry no arguments, so their arguments Bundle is
         * empty.
         */
        fun actionMyShoppingHomeFragment2ToTurnNavigation(): NavDirections =
            ActionOnlyNavDirections(R.id.action_myShoppingHomeFragment2_to_turn_navigation)

        fun actionMyShoppingHomeFragment2ToMyDiscountNavigation(): NavDirections =
            ActionOnlyNavDirections(R.id.action_myShoppingHomeFragment2_to_my_discount_navigation)

        fun actionMyShoppingHomeFragment2ToStickersNavigation(): NavDirections =
            ActionOnlyNavDirections(R.id.action_myShoppingHomeFragment2_to_stickers_navigation)

        fun actionMyShoppingHomeFragment2ToNewStickersNavigation(): NavDirections =
            ActionOnlyNavDirections(R.id.action_myShoppingHomeFragment2_to_new_stickers_navigation)

        /**
         * The keys differ from the parameter names: category goes under "departmentCategory",
         * containsLicor under "isLicor" and nameToShow under "categoryNameToShow". Null values are
         * still put, as null entries.
         */
        fun actionMyShoppingHomeFragment2ToPlpFragment(
            department: String?, category: String?, subCategory: String?, value: String?, containsLicor: Boolean,
            idCollection: String?, nameToShow: String, fromBanner: Boolean, brand: String?
        ): NavDirections = WithArguments(
            R.id.action_myShoppingHomeFragment2_to_plpFragment,
            bundleOf(
                "department" to department, "departmentCategory" to category, "subCategory" to subCategory, "value" to value,
                "isLicor" to containsLicor, "idCollection" to idCollection, "categoryNameToShow" to nameToShow,
                "fromBanner" to fromBanner, "brand" to brand
            )
        )

        /**
         * Both arguments are non-null Strings, so the categories screen always gets a department
         * and a name.
         */
        fun actionMyShoppingHomeFragment2ToCategoriesFragment(department: String, nameToShow: String): NavDirections =
            WithArguments(
                R.id.action_myShoppingHomeFragment2_to_categoriesFragment,
                bundleOf("department" to department, "nameToShow" to nameToShow)
            )

        /**
         * The plu is stored under the key "itemId", next to showBuyBar.
         */
        fun actionMyShoppingHomeFragment2ToPdpFragment(plu: String, showBuyBar: Boolean): NavDirections =
            WithArguments(R.id.action_myShoppingHomeFragment2_to_pdpFragment, bundleOf("itemId" to plu, "showBuyBar" to showBuyBar))

        fun actionMyShoppingHomeFragment2ToFindUsFragment2(): NavDirections =
            ActionOnlyNavDirections(R.id.action_myShoppingHomeFragment2_to_findUsFragment)

        fun actionMyShoppingHomeFragment2ToHealthyLifeSplashFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_myShoppingHomeFragment2_to_healthyLifeSplashFragment)

        /**
         * A null description is kept as a null entry under "outOfServiceDescription".
         */
        fun actionMyShoppingHomeFragment2ToOutOfServiceFragment(outOfServiceDescription: String?): NavDirections =
            WithArguments(
                R.id.action_myShoppingHomeFragment2_to_outOfServiceFragment,
                bundleOf("outOfServiceDescription" to outOfServiceDescription)
            )

        /**
         * The fashion home and food category actions carry no arguments either.
         */
        fun actionMyShoppingHomeFragment2ToFashionHomeFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_myShoppingHomeFragment2_to_fashion_home_fragment)

        fun actionMyShoppingHomeFragment2ToAlimentosCategoryFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_myShoppingHomeFragment2_to_alimentosCategoryFragment)
    }
}
