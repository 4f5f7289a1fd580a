package unnamed

import kotlinx.serialization.Serializable

/** An entry of the catalog menu (not android.view.MenuItem). */
@Serializable
data class MenuItem(
    val id: String = "",
    val name: String = "",
    val link: String? = null,
    val icon: String? = null,
    val children: List<MenuItem> = emptyList()
)
