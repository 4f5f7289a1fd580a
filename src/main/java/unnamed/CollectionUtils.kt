package unnamed

/** List conversions of the product screens. */
object CollectionUtils {

    /** The product's flag types as card flags, without blanks or repeats. */
    fun convertItemFlagTypeToPlpItemFlag(itemFlags: List<String>): List<PlpItemFlag> =
        itemFlags.map { it.trim() }.filter { it.isNotEmpty() }.distinct().map { PlpItemFlag(it) }
}
