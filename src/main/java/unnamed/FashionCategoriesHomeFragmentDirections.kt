/*
 * Builds the subcategories' navigation directions. Each function pairs a fixed action id with a
 * bundle whose keys match what FashionPdpFragmentArgs and FashionPlpFragmentArgs read back.
 */
package unnamed

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** The subcategories' actions: a product's page, and the product list of a category, brand or collection. */
object FashionCategoriesHomeFragmentDirections {
    private class Directions(override val actionId: Int, override val arguments: android.os.Bundle) : NavDirections

    fun actionToPdp(itemId: String, position: String, listName: String, listId: String): NavDirections =
        Directions(R.id.action_fashionCategories_to_fashionPdp,
            bundleOf("itemId" to itemId, "position" to position, "listName" to listName, "listId" to listId))

    /**
     * A null searchType is stored as null. searchKeyword is never put, so
     * FashionPlpFragmentArgs.fromBundle reads it as null.
     */
    fun actionToCategories(link: String, titleToShow: String, map: String, searchType: String?): NavDirections =
        Directions(R.id.action_fashionCategories_to_fashionPlp,
            bundleOf("link" to link, "titleToShow" to titleToShow, "map" to map, "searchType" to searchType))
}
