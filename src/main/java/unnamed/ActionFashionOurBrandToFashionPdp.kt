package unnamed

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** A brand home → a product's page (the list it was tapped in: the brand, the collection). */
data class ActionFashionOurBrandToFashionPdp(
    val itemId: String,
    val position: String,
    val listName: String?,
    val listId: String
) : NavDirections {
    override val actionId: Int = R.id.action_fashionOurBrand_to_fashionPdp
    override val arguments: Bundle
        get() = bundleOf("itemId" to itemId, "position" to position, "listName" to listName, "listId" to listId)
}
