package unnamed

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** The fashion product list → a product's page (the list's title and collection). */
data class FashionPlpToDetailAction(
    val itemId: String,
    val position: String,
    val screenTitle: String,
    val collectionId: String
) : NavDirections {
    override val actionId: Int = R.id.action_fashionPlp_to_fashionPdp
    override val arguments: Bundle
        get() = bundleOf("itemId" to itemId, "position" to position, "listName" to screenTitle, "listId" to collectionId)
}
