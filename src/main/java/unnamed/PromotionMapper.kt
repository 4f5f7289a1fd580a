package unnamed

/** Promotions of a product as the flags its card shows. */
object PromotionMapper {

    /** One flag per promotion name, without blanks or repeats. */
    fun mapPromotions(promotions: List<String>): List<PlpItemFlag> =
        CollectionUtils.convertItemFlagTypeToPlpItemFlag(promotions)
}
