/*
 * Builds the NavDirections the lobby navigates with, each pairing an action id with a Bundle that
 * uses the key names its destination reads. Actions without arguments use ActionOnlyNavDirections,
 * and those with fixed arguments use the private WithArguments. The product list uses its own
 * ToMyShoppingPlp, whose collection fields can be filled by chained setters after the factory
 * call. The private constructor leaves the companion's factories as the only entry.
 */
package unnamed

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** Where the lobby goes, with the arguments each screen reads. */
class LobbyFragmentDirections private constructor() {

    /**
     * The Bundle is built once in the factory, so, unlike ToMyShoppingPlp, its arguments cannot
     * change afterwards.
     */
    private data class WithArguments(override val actionId: Int, override val arguments: Bundle) : NavDirections

    /** The catalog list; the collection's map and link are set after it is built. */
    data class ToMyShoppingPlp(
        val department: String,
        val category: String,
        val subCategory: String,
        val containsLicor: Boolean,
        val idCollection: String?,
        val nameToShow: String,
        val fromBanner: Boolean,
        val value: String?,
        var mapCollection: String? = null,
        var linkCollection: String? = null
    ) : NavDirections {
        override val actionId: Int = R.id.action_navigation_home_to_myShoppingPlp
        /**
         * A getter, so each read builds a fresh Bundle that includes whatever the setters stored.
         * Several keys differ from the property names: category goes under departmentCategory,
         * value under brand, and containsLicor under isLicor.
         */
        override val arguments: Bundle
            get() = bundleOf(
                "department" to department, "departmentCategory" to category, "subCategory" to subCategory,
                "isLicor" to containsLicor, "idCollection" to idCollection, "categoryNameToShow" to nameToShow,
                "fromBanner" to fromBanner, "brand" to value, "mapCollection" to mapCollection,
                "linkCollection" to linkCollection
            )

        /**
         * apply returns this same instance, so calls chain, as in
         * actionNavigationHomeToMyShoppingPlp(...).setMapCollection(map).setLinkCollection(link).
         */
        fun setMapCollection(mapCollection: String?) = apply { this.mapCollection = mapCollection }

        fun setLinkCollection(linkCollection: String?) = apply { this.linkCollection = linkCollection }
    }

    companion object {
        fun actionNavigationHomeToMyShoppingHomeFragment2(): NavDirections =
            ActionOnlyNavDirections(R.id.action_navigation_home_to_myShoppingHomeFragment2)

        /**
         * A null description is still put in the Bundle, under outOfServiceDescription, as a null
         * value.
         */
        fun actionNavigationHomeToOutOfService(outOfServiceDescription: String?): NavDirections =
            WithArguments(R.id.action_navigation_home_to_outOfService, bundleOf("outOfServiceDescription" to outOfServiceDescription))

        fun actionNavigationHomeToFashionHome(): NavDirections =
            ActionOnlyNavDirections(R.id.action_navigation_home_to_fashionHome)

        fun actionNavigationHomeToLandingApp(pageId: String): NavDirections =
            WithArguments(R.id.action_navigation_home_to_landingApp, bundleOf("pageId" to pageId))

        fun actionNavigationHomeToMyShoppingPdp(plu: String, showBuyBar: Boolean): NavDirections =
            WithArguments(R.id.action_navigation_home_to_myShoppingPdp, bundleOf("itemId" to plu, "showBuyBar" to showBuyBar))

        /**
         * Returns the concrete type so the setters stay reachable. mapCollection and
         * linkCollection start null.
         */
        fun actionNavigationHomeToMyShoppingPlp(
            department: String, category: String, subCategory: String, containsLicor: Boolean,
            idCollection: String?, nameToShow: String, fromBanner: Boolean, value: String?
        ): ToMyShoppingPlp = ToMyShoppingPlp(department, category, subCategory, containsLicor, idCollection, nameToShow, fromBanner, value)

        fun actionNavigationHomeToSearch(keyword: String): NavDirections =
            WithArguments(R.id.action_navigation_home_to_search, bundleOf("keyword" to keyword))

        fun actionNavigationHomeToMyShoppingCart(orderFormId: String, goBackIndicator: Int, isBuyNow: Boolean): NavDirections =
            WithArguments(
                R.id.action_navigation_home_to_myShoppingCart,
                bundleOf("orderFormId" to orderFormId, "goBackIndicator" to goBackIndicator, "isBuyNow" to isBuyNow)
            )
    }
}
