package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

/** The fashion product page's arguments: the item, its position in the list and the list's name and id. */
data class FashionPdpFragmentArgs(
    val itemId: String,
    val position: String = "0",
    val listName: String = "",
    val listId: String = ""
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = FashionPdpFragmentArgs(
            bundle.getString("itemId").orEmpty(),
            bundle.getString("position") ?: "0",
            bundle.getString("listName").orEmpty(),
            bundle.getString("listId").orEmpty()
        )
    }
}
