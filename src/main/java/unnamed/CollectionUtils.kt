package unnamed

/** List conversions of the product screens. */
object CollectionUtils {

    /** The product's flag types as card flags, without blanks or repeats. */
    fun convertItemFlagTypeToPlpItemFlag(itemFlags: List<String>): List<PlpItemFlag> =
        itemFlags.map { it.trim() }.filter { it.isNotEmpty() }.distinct().map { PlpItemFlag(it) }

    /** The product page's media (images and videos) as a list of URLs, without blanks. */
    fun mapMedia(mediaItems: List<String>): List<String> = mediaItems.filter { it.isNotBlank() }

    /** A copy of a product detail that later steps may read while the response is let go. */
    fun copyDetail(detail: ProductDetail): ProductDetail = detail.copy()
}
