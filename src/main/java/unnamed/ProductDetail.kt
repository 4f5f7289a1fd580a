package unnamed

import kotlinx.serialization.Serializable

/**
 * Detail of one product (product page). Besides the name, brand and images it holds the product's
 * items: each item (a presentation) has SKUs, and each SKU the sellers that sell it with their
 * prices and stock. itemGroups groups the items as the page shows them; the message, tags and unit
 * fields feed the notices of the product page.
 */
@Serializable
data class ProductDetail(
    val productId: String = "",
    val itemId: String = "",
    val name: String = "",
    val brand: String? = null,
    val description: String? = null,
    val imageUrl: String? = null,
    val images: List<String> = emptyList(),
    val categoryIds: List<String> = emptyList(),
    val price: Double? = null,
    val offerPrice: Double? = null,
    val categories: List<String>? = null,
    val subcategoryId: Int? = null,
    val isNonFood: Boolean? = null,
    val items: List<ProductItem>? = null,
    val itemGroups: List<ProductItemGroup>? = null,
    val available: String? = null,
    val externalCode: String? = null,
    val productTypes: List<String>? = null,
    val mediaItems: List<String>? = null,
    val message: String? = null,
    val messageVisible: Boolean? = null,
    val featured: Boolean? = null,
    val promoted: Boolean? = null,
    val brandName: String? = null,
    val categoryId: String? = null,
    val rating: Double? = null,
    val videoContent: String? = null,
    val unitInfo: String? = null,
    val unitRequired: Boolean? = null,
    val additionalIndications: List<String>? = null,
    val tags: List<String>? = null,
    val highDemand: Boolean? = null,
    val isMeat: Boolean? = null,
    val cutTypes: List<String>? = null,
    // A fashion product: its variants by size, specifications, benefits and whether it is a Prime one.
    val sizeGroups: List<ProductSizeGroup>? = null,
    val specifications: List<ProductSpecification>? = null,
    val benefits: List<ProductPromise>? = null,
    val isPrimeComponent: Boolean? = null
) {
    val subCategory: Int? get() = subcategoryId
}
