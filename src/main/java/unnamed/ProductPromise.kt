package unnamed

import kotlinx.serialization.Serializable

/** A promise of a product or seller (delivery time, warranty, Prime…): its kind, title and text. */
@Serializable
data class ProductPromise(
    val type: String = "",
    val title: String? = null,
    val description: String? = null
) {
    val name: String? get() = type
    val detail: String? get() = description
}
