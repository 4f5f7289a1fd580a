package unnamed

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** Fashion home → a product's page (the list it was tapped in, for analytics). */
data class ActionFashionHomeToFashionProducts(
    val itemId: String,
    val position: String,
    val listName: String,
    val listId: String
) : NavDirections {
    override val actionId: Int = R.id.action_fashionHome_to_fashionProducts
    override val arguments: Bundle
        get() = bundleOf("itemId" to itemId, "position" to position, "listName" to listName, "listId" to listId)
}
