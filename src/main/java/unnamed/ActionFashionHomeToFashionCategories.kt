/*
 * Pairs a fixed action id with a one-entry bundle holding the category under the key
 * subCategoryParametrization.
 */
package unnamed

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.syverio.appcompania.R
import com.syverio.appcompania.models.fashion.FashionParametrizationCategories

/** Fashion home → a category's subcategories, with the category tapped. */
data class ActionFashionHomeToFashionCategories(val subCategoryParametrization: FashionParametrizationCategories) : NavDirections {
    override val actionId: Int = R.id.action_fashionHome_to_fashionCategories
    /**
     * bundleOf throws at runtime unless this value is Parcelable or Serializable.
     */
    override val arguments: Bundle get() = bundleOf("subCategoryParametrization" to subCategoryParametrization)
}
