package unnamed

import com.syverio.appcompania.models.myshopping.plp.PlpItem

/** A category of the favourites (the last step of the products' category path) and how many it holds. */
data class SubCategoryItem(val name: String, val path: String, val count: Int) {
    companion object {
        /** The categories of these products, in the order they first come. */
        fun of(products: List<PlpItem>): ArrayList<SubCategoryItem> =
            ArrayList(products.groupBy { categoryOf(it) }.filterKeys { it.isNotEmpty() }.map { (path, items) ->
                SubCategoryItem(path.trim('/').substringAfterLast('/').replaceFirstChar { it.uppercase() }, path, items.size)
            })

        /** The deepest category of a product ("/mercado/despensa/arroz/" gives "/mercado/despensa/"). */
        fun categoryOf(product: PlpItem): String {
            val path = product.categories?.firstOrNull()?.trim('/') ?: return ""
            val steps = path.split('/')
            return "/" + steps.take(maxOf(1, steps.size - 1)).joinToString("/") + "/"
        }
    }
}
