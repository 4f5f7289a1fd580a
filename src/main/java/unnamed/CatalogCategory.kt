package unnamed

import kotlinx.serialization.Serializable

/** A category of a catalog department, with its subcategories. */
@Serializable
data class CatalogCategory(
    val id: String = "",
    val name: String = "",
    val link: String? = null,
    val subCategories: List<CatalogCategory> = emptyList()
)
