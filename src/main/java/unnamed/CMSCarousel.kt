package unnamed

/** A CMS product carousel of the lobby: its title, its PLU list and the products found for it. */
data class CMSCarousel(
    val id: String = "",
    val title: String = "",
    val plus: List<String> = emptyList(),
    val products: List<Product> = emptyList()
)
